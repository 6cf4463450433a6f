package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/**
 * Binding of an included title bar. Each screen's bar holds some of these views; the others stay
 * null.
 */
public class ContentBinding {
    public final View root;
    /** The bar itself. */
    public final View resultLayout;
    public final View statusBarView;
    public final LinearLayout backLayout;
    public final TextView titleView;
    /** The same view as titleView, under the name the test screen reads. */
    public final TextView resultTitleView;
    public final LinearLayout historyLayout;
    public final TextView recordTitle;

    private ContentBinding(View root) {
        this.root = root;
        resultLayout = root;
        statusBarView = root.findViewById(R.id.statusBarView);
        backLayout = root.findViewById(R.id.backLayout);
        titleView = root.findViewById(R.id.titleView);
        resultTitleView = titleView;
        historyLayout = root.findViewById(R.id.historyLayout);
        recordTitle = root.findViewById(R.id.recordTitle);
    }

    public static ContentBinding bind(View root) {
        return new ContentBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
