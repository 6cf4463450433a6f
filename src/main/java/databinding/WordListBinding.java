/*
 * Builds no views of its own: inflate creates an ActivityWordListBinding, and the private
 * constructor copies each of its views into a field here under another name. Both bindings
 * therefore refer to the same view objects, and a field here is null exactly when its source field
 * is. getRoot returns the same root as the wrapped binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.view.ListViewForScrollView;

/** WordList2Activity's names for the views of layout activity_word_list. */
public final class WordListBinding {
    private final View rootView;
    public final ContentBinding header;
    public final TextView popupOpenText, closePopupText, confirmText, allTab, zeroTab, singleTab, doubleTab;
    public final RelativeLayout popupLayout, selectBar, listContainer;
    public final Button orderPlayButton, wordButton, lrButton;
    public final ListViewForScrollView wordListView;

    private WordListBinding(ActivityWordListBinding views) {
        rootView = views.getRoot();
        header = views.content;
        // The renaming happens here, so a field's name need not match its source: popupOpenText
        // reads filterButton and popupLayout reads tipOverlay.
        popupOpenText = views.filterButton;
        closePopupText = views.closeButton;
        confirmText = views.confirmSelectButton;
        allTab = views.tabAll;
        zeroTab = views.tabZero;
        singleTab = views.tabSingle;
        doubleTab = views.tabDouble;
        popupLayout = views.tipOverlay;
        selectBar = views.selectBar;
        listContainer = views.listContainer;
        orderPlayButton = views.orderPlayButton;
        wordButton = views.learnButton;
        lrButton = views.lrButton;
        wordListView = views.listView;
    }

    public static WordListBinding inflate(LayoutInflater inflater) {
        return new WordListBinding(ActivityWordListBinding.inflate(inflater));
    }

    public View getRoot() {
        return rootView;
    }
}
