package fragment;

import com.brineria.xgnyydc.R;

/** Tab 2: the units of the current book; a tap opens the exercises of that unit. */
public class DataCache extends Tab0Fragment {
    public DataCache() {
        super(R.string.tab_exercise, "com.brineria.xgnyydc.exs.ActivityExercise");
    }
}
