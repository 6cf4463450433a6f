/*
 * Inflates layout exercise and binds the test screen's views: the title bar, a paging area for
 * questions with a submit button, and a result area with score, grid, answer list and reload
 * button. Several fields are aliases assigned from another field, not looked up again, so both
 * names always hold the identical object. Unlike most bindings here, the root is kept typed as
 * RelativeLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.CustomViewPager;
import com.brineria.xgnyydc.view.ListViewForScrollView;
import com.brineria.xgnyydc.view.MyGridView;

/**
 * Binding of layout/exercise, the test screen. The two test screens read some views under two
 * names: scoreView/statusView, reloadButton/showResultButton, answerList/listView and
 * content/resultBinding are the same views.
 */
public class ExerciseBinding {
    public final RelativeLayout rootLayout;
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    public final CustomViewPager viewPager;
    public final Button submitButton;
    public final LinearLayout resultLayout;
    public final TextView scoreView;
    public final TextView statusView;
    public final MyGridView gridView;
    public final ListViewForScrollView answerList;
    public final ListViewForScrollView listView;
    public final Button reloadButton;
    public final Button showResultButton;
    public final ContentBinding content;
    public final ContentBinding resultBinding;

    private ExerciseBinding(View root) {
        // The cast throws ClassCastException when the root element of layout exercise is not a
        // RelativeLayout, and the whole binding depends on that root type.
        rootLayout = (RelativeLayout) root;
        contentLayout = root.findViewById(R.id.contentLayout);
        titleView = root.findViewById(R.id.pageTitle);
        subtitleView = root.findViewById(R.id.subtitleView);
        hintView = root.findViewById(R.id.hintView);
        viewPager = root.findViewById(R.id.viewPager);
        submitButton = root.findViewById(R.id.submitButton);
        resultLayout = root.findViewById(R.id.resultLayout);
        scoreView = root.findViewById(R.id.scoreView);
        // Alias assignments copy the reference, so statusView == scoreView, and no second lookup
        // is made.
        statusView = scoreView;
        gridView = root.findViewById(R.id.gridView);
        answerList = root.findViewById(R.id.answerList);
        listView = answerList;
        reloadButton = root.findViewById(R.id.reloadButton);
        showResultButton = reloadButton;
        // The title bar is found under the include id exs_title, the same id TestHistoryBinding
        // uses.
        content = ContentBinding.bind(root.findViewById(R.id.exs_title));
        resultBinding = content;
    }

    public static ExerciseBinding inflate(LayoutInflater inflater) {
        return new ExerciseBinding(inflater.inflate(R.layout.exercise, null, false));
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
