/*
 * Skips the unit request entirely: loadRows shows one fixed row, so units stays empty.
 */
package fragment;

import android.content.Intent;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.game.GameUnitListActivity;

import java.util.ArrayList;
import java.util.Collections;

/** Tab 4: one row that opens the game units, which list and lock the units themselves. */
public class Tab4Fragment extends Tab0Fragment {
    public Tab4Fragment() {
        super(R.string.tab_game, GameUnitListActivity.class);
    }

    @Override
    protected void loadRows() {
        showRows(new ArrayList<>(Collections.singletonList(getString(R.string.game_units))));
    }

    @Override
    protected void openRow(int position) {
        // position is ignored; the base openRow would call units.get on the empty list.
        startActivity(new Intent(requireContext(), screen));
    }
}
