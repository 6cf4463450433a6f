/*
 * Inflates layout word_lr and binds the title bar, four buttons, a result layout with its scroll
 * view and list, the progress, hint and answer texts, an audio icon and two flow layouts. All
 * views are looked up once in the private constructor and held in final fields, and inflate is the
 * only way to create the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.zhy.view.flowlayout.FlowLayout;

/** Binding of layout word_lr (WordLRActivity). */
public final class WordLrBinding {
    private final View rootView;
    public final ContentBinding titleBar;
    public final Button exerciseButton, clearButton, hintButton, nextButton;
    public final RelativeLayout resultLayout;
    public final TextView progressText, hintCountText, errorText, correctText, translationText, hintText;
    public final ScrollView resultScrollView;
    public final ListView wordListView;
    public final ImageView audioIcon;
    public final FlowLayout answerFlow, letterFlow;

    private WordLrBinding(View root) {
        rootView = root;
        // ContentBinding searches inside the found bar, so title_bar must exist in word_lr or this
        // line throws NullPointerException.
        titleBar = ContentBinding.bind(root.findViewById(R.id.title_bar));
        exerciseButton = root.findViewById(R.id.exercise_button);
        clearButton = root.findViewById(R.id.clear_button);
        hintButton = root.findViewById(R.id.hint_button);
        nextButton = root.findViewById(R.id.next_button);
        resultLayout = root.findViewById(R.id.result_layout);
        progressText = root.findViewById(R.id.progress_text);
        hintCountText = root.findViewById(R.id.hint_count_text);
        errorText = root.findViewById(R.id.error_text);
        correctText = root.findViewById(R.id.correct_text);
        translationText = root.findViewById(R.id.translation_text);
        hintText = root.findViewById(R.id.hint_text);
        resultScrollView = root.findViewById(R.id.result_scroll_view);
        // wordListView is read from id result_list_view, so the field name and the id differ.
        wordListView = root.findViewById(R.id.result_list_view);
        audioIcon = root.findViewById(R.id.audio_icon);
        // Both fields are typed to the library's FlowLayout class, so the layout must declare
        // these views with that class, or the assignment throws ClassCastException.
        answerFlow = root.findViewById(R.id.answer_flow);
        letterFlow = root.findViewById(R.id.letter_flow);
    }

    public static WordLrBinding inflate(LayoutInflater inflater) {
        return new WordLrBinding(inflater.inflate(R.layout.word_lr, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
