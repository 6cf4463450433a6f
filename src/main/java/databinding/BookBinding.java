/*
 * Inflates layout book and keeps its title bar, category strip and list view in final fields.
 * inflate builds the tree without a parent, and the private constructor resolves each view by id
 * once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brineria.xgnyydc.R;

/** View binding of layout/book.xml. */
public final class BookBinding {
    private final View rootView;
    public final TitleBarBinding titleBar;
    public final LinearLayout categoryLayout;
    public final ListView listView;

    private BookBinding(View rootView) {
        this.rootView = rootView;
        // The bar is wrapped in a TitleBarBinding, which searches inside it, so R.id.title_bar
        // must exist in this layout or construction throws.
        titleBar = TitleBarBinding.bind(rootView.findViewById(R.id.title_bar));
        categoryLayout = rootView.findViewById(R.id.category_layout);
        listView = rootView.findViewById(R.id.list_view);
    }

    public static BookBinding inflate(LayoutInflater inflater) {
        return new BookBinding(inflater.inflate(R.layout.book, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
