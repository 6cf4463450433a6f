/*
 * Inflates layout play_activity and binds the title bar, as a ContentBinding, plus the word texts,
 * the word image and the play button. Each view is looked up once in the constructor and kept in a
 * final field, and inflate is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** Binding of layout play_activity (WordOrderPlayActivity). */
public final class PlayActivityBinding {
    private final View rootView;
    public final ContentBinding content;
    public final TextView englishText, phoneticText, chineseText, progressText;
    public final ImageView wordImage;
    public final Button playButton;

    private PlayActivityBinding(View root) {
        rootView = root;
        // ContentBinding.bind searches inside the found view, so title_bar must exist in
        // play_activity or construction throws.
        content = ContentBinding.bind(root.findViewById(R.id.title_bar));
        englishText = root.findViewById(R.id.english_text);
        phoneticText = root.findViewById(R.id.phonetic_text);
        chineseText = root.findViewById(R.id.chinese_text);
        progressText = root.findViewById(R.id.progress_text);
        wordImage = root.findViewById(R.id.word_image);
        playButton = root.findViewById(R.id.play_button);
    }

    public static PlayActivityBinding inflate(LayoutInflater inflater) {
        return new PlayActivityBinding(inflater.inflate(R.layout.play_activity, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
