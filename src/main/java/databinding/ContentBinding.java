/*
 * Wraps an already inflated title bar view instead of inflating one: bind takes the bar's root,
 * and the constructor resolves four children (back, title, right layout, right text). Every alias
 * in a group holds the same view, so setting text through title also changes what titleText,
 * titleView and resultTitleView show.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/**
 * Binding of the included title bar (layout title_bar): the bar, back, title and the action on the
 * right. The screens name these views differently, so each has several fields.
 */
public final class ContentBinding {
    private final View rootView;
    public final View toolbar, topBar, titleLayout, titleBar, statusBar, statusBarView, resultLayout, adContainer;
    public final LinearLayout backLayout, backView, backButton;
    public final TextView title, titleView, titleText, resultTitleView;
    public final LinearLayout tipLayout, contentLayout, historyLayout, settingsLayout;
    public final TextView selectButton, recordTitle, rightText, readAlongSettingsText;

    private ContentBinding(View rootView) {
        this.rootView = rootView;
        // The eight plain View fields are all the bar root itself, not children, so hiding
        // toolbar, for example, hides the whole bar.
        toolbar = topBar = titleLayout = titleBar = statusBar = statusBarView = resultLayout = adContainer = rootView;
        backLayout = backView = backButton = rootView.findViewById(R.id.back_layout);
        title = titleView = titleText = resultTitleView = rootView.findViewById(R.id.title_text);
        tipLayout = contentLayout = historyLayout = settingsLayout = rootView.findViewById(R.id.right_layout);
        selectButton = recordTitle = rightText = readAlongSettingsText = rootView.findViewById(R.id.right_text);
    }

    /**
     * rootView must not be null, since the constructor calls findViewById on it at once.
     */
    public static ContentBinding bind(View rootView) {
        return new ContentBinding(rootView);
    }

    public View getRoot() {
        return rootView;
    }
}
