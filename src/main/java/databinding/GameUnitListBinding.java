/*
 * Inflates layout game_unit_list and keeps the title bar, wrapped as a ContentBinding named
 * header, and the grid of units. Callers go through inflate and attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.brineria.xgnyydc.R;

/** View binding of layout/game_unit_list.xml: the title bar and the grid of units. */
public final class GameUnitListBinding {
    private final View root;
    public final ContentBinding header;
    public final GridView gridView;

    private GameUnitListBinding(View root) {
        this.root = root;
        // ContentBinding searches inside the found bar, so title_bar must exist here or this line
        // throws.
        header = ContentBinding.bind(root.findViewById(R.id.title_bar));
        gridView = root.findViewById(R.id.grid_view);
    }

    public static GameUnitListBinding inflate(LayoutInflater inflater) {
        return new GameUnitListBinding(inflater.inflate(R.layout.game_unit_list, null, false));
    }

    public View getRoot() {
        return root;
    }
}
