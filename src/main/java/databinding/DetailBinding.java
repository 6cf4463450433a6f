/*
 * Inflates layout detail and keeps its title bar, wrapped in a TitleBarBinding, and its grid view.
 * inflate returns an unattached tree, and getRoot gives the view the caller must attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.brineria.xgnyydc.R;

/** View binding of layout/detail.xml. */
public final class DetailBinding {
    private final View rootView;
    public final TitleBarBinding titleBar;
    public final GridView gridView;

    private DetailBinding(View rootView) {
        this.rootView = rootView;
        titleBar = TitleBarBinding.bind(rootView.findViewById(R.id.title_bar));
        // Null if the layout has no grid_view id.
        gridView = rootView.findViewById(R.id.grid_view);
    }

    public static DetailBinding inflate(LayoutInflater inflater) {
        return new DetailBinding(inflater.inflate(R.layout.detail, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
