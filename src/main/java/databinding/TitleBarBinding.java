/*
 * Wraps an included title bar view that the caller has found, and resolves its back layout and
 * title text inside it.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout/title_bar.xml, included as "titleBar"; topBar is its root. */
public final class TitleBarBinding {
    public final View topBar;
    public final LinearLayout backLayout;
    public final TextView titleText;
    /** The bar's root under the names the note screens give it. */
    public final View bannerContainer;
    public final View titleLayout;

    private TitleBarBinding(View topBar) {
        this.topBar = topBar;
        backLayout = topBar.findViewById(R.id.back_layout);
        titleText = topBar.findViewById(R.id.title_text);
        // Both aliases are the same object as topBar, so a change through any of the three names
        // affects the whole bar.
        bannerContainer = topBar;
        titleLayout = topBar;
    }

    public static TitleBarBinding bind(View topBar) {
        return new TitleBarBinding(topBar);
    }

    public View getRoot() {
        return topBar;
    }
}
