/*
 * Inflates layout settings_layout and binds three toggle rows, each a row container with an icon,
 * plus the included title bar as a SetTitleBarBinding. The rows pair up by prefix: firstToggleRow
 * and firstToggleIcon come from ids that start with first_toggle.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brineria.xgnyydc.R;

/** View binding of layout settings_layout. */
public final class SettingsLayoutBinding {
    private final View root;
    public final SetTitleBarBinding content;
    public final ImageView firstToggleIcon;
    public final ImageView secondToggleIcon;
    public final ImageView thirdToggleIcon;
    public final LinearLayout firstToggleRow;
    public final LinearLayout secondToggleRow;
    public final LinearLayout thirdToggleRow;

    private SettingsLayoutBinding(View root) {
        this.root = root;
        // The bar is the include with id content, and SetTitleBarBinding then finds status_bar,
        // title_view and back_button_row inside it.
        content = SetTitleBarBinding.bind(root.findViewById(R.id.content));
        firstToggleIcon = root.findViewById(R.id.first_toggle_icon);
        secondToggleIcon = root.findViewById(R.id.second_toggle_icon);
        thirdToggleIcon = root.findViewById(R.id.third_toggle_icon);
        firstToggleRow = root.findViewById(R.id.first_toggle_row);
        secondToggleRow = root.findViewById(R.id.second_toggle_row);
        thirdToggleRow = root.findViewById(R.id.third_toggle_row);
    }

    public static SettingsLayoutBinding inflate(LayoutInflater inflater) {
        return new SettingsLayoutBinding(inflater.inflate(R.layout.settings_layout, null, false));
    }

    public View getRoot() {
        return root;
    }
}
