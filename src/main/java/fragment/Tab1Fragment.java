/*
 * Reuses the unit list of Tab0Fragment unchanged, passing only the lesson-text title and screen.
 */
package fragment;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.kewen.KewenList4Activity;

/** Tab 1: the units of the current book; a tap opens the lesson texts of that unit. */
public class Tab1Fragment extends Tab0Fragment {
    public Tab1Fragment() {
        super(R.string.tab_kewen, KewenList4Activity.class);
    }
}
