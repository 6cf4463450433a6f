/*
 * Keeps the game page's views, found once after inflation, and wraps the title bar in
 * ContentBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brineria.xgnyydc.R;

/** View binding of layout/activity_game.xml: the title bar, the board and the reshuffle button. */
public final class ActivityGameBinding {
    public final LinearLayout rootLayout;
    public final ContentBinding content;
    public final GridView gridView;
    public final Button refreshButton;

    private ActivityGameBinding(LinearLayout root) {
        rootLayout = root;
        content = ContentBinding.bind(root.findViewById(R.id.title_bar));
        gridView = root.findViewById(R.id.grid_view);
        refreshButton = root.findViewById(R.id.refresh_button);
    }

    public static ActivityGameBinding inflate(LayoutInflater inflater) {
        // The cast needs the layout's root to be a LinearLayout; no parent is given, so the caller
        // places the view, for example with setContentView(getRoot()).
        return new ActivityGameBinding((LinearLayout) inflater.inflate(R.layout.activity_game, null, false));
    }

    public View getRoot() {
        return rootLayout;
    }
}
