/*
 * Wraps an included set_title_bar view that the caller has already found, resolving its status
 * bar, title and back row. It keeps no root field and has no getRoot.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of the included layout set_title_bar. */
public final class SetTitleBarBinding {
    public final View statusBar;
    public final TextView titleView;
    public final LinearLayout backButtonRow;

    private SetTitleBarBinding(View root) {
        statusBar = root.findViewById(R.id.status_bar);
        titleView = root.findViewById(R.id.title_view);
        backButtonRow = root.findViewById(R.id.back_button_row);
    }

    /**
     * root must not be null, since the constructor calls findViewById on it.
     */
    public static SetTitleBarBinding bind(View root) {
        return new SetTitleBarBinding(root);
    }
}
