/*
 * Inflates the word list page and keeps every view the screen drives: filter tabs, the select bar
 * and its buttons, the tip overlay, the action buttons and the list. Views are found once here, so
 * the screen reads fields instead of searching the view tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.ListViewForScrollView;

/** Binding of layout activity_word_list (WordListActivity). */
public final class ActivityWordListBinding {
    private final View rootView;
    public final ContentBinding content;
    public final TextView tabAll, tabZero, tabSingle, tabDouble, filterButton, closeButton, confirmSelectButton;
    public final RelativeLayout tipOverlay, selectBar, listContainer;
    public final Button orderPlayButton, learnButton, lrButton;
    /**
     * A ListViewForScrollView, so it is measured at the height of all its rows.
     */
    public final ListViewForScrollView listView;

    private ActivityWordListBinding(View root) {
        rootView = root;
        // The title bar is wrapped in ContentBinding; the other views are looked up on the root
        // and are null if their id is missing.
        content = ContentBinding.bind(root.findViewById(R.id.title_bar));
        tabAll = root.findViewById(R.id.tab_all);
        tabZero = root.findViewById(R.id.tab_zero);
        tabSingle = root.findViewById(R.id.tab_single);
        tabDouble = root.findViewById(R.id.tab_double);
        filterButton = root.findViewById(R.id.filter_button);
        closeButton = root.findViewById(R.id.close_button);
        confirmSelectButton = root.findViewById(R.id.confirm_select_button);
        tipOverlay = root.findViewById(R.id.tip_overlay);
        selectBar = root.findViewById(R.id.select_bar);
        listContainer = root.findViewById(R.id.list_container);
        orderPlayButton = root.findViewById(R.id.order_play_button);
        learnButton = root.findViewById(R.id.learn_button);
        lrButton = root.findViewById(R.id.lr_button);
        listView = root.findViewById(R.id.word_list_view);
    }

    public static ActivityWordListBinding inflate(LayoutInflater inflater) {
        // No parent at inflation; the caller places the root itself.
        return new ActivityWordListBinding(inflater.inflate(R.layout.activity_word_list, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
