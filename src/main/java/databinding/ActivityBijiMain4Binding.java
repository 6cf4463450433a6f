/*
 * Inflates the note page layout once and looks up its views, binding the title bar through
 * TitleBarBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.util.MyWebView;

/** View binding of layout/activity_biji_main4.xml: title bar, the note's title and its page. */
public final class ActivityBijiMain4Binding {
    private final View root;
    public final TitleBarBinding titleBar;
    public final TextView noteTitle;
    public final MyWebView webView;

    private ActivityBijiMain4Binding(View root) {
        this.root = root;
        titleBar = TitleBarBinding.bind(root.findViewById(R.id.title_bar));
        noteTitle = root.findViewById(R.id.note_title);
        webView = root.findViewById(R.id.web_view);
    }

    public static ActivityBijiMain4Binding inflate(LayoutInflater inflater) {
        // With no parent given, the root's layout_ attributes are not applied; the caller shows
        // the view with setContentView(getRoot()).
        return new ActivityBijiMain4Binding(inflater.inflate(R.layout.activity_biji_main4, null, false));
    }

    public View getRoot() {
        return root;
    }
}
