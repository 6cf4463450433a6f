/*
 * Same as Tab0Fragment apart from its title and the notes screen it opens.
 */
package fragment;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.bj.BijiMain3Activity;

/** Tab 3: the units of the current book; a tap opens the notes of that unit. */
public class Tab3Fragment extends Tab0Fragment {
    public Tab3Fragment() {
        super(R.string.tab_notes, BijiMain3Activity.class);
    }
}
