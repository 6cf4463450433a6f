/*
 * Inflates layout clear_layout and exposes the included title bar, as a SetTitleBarBinding, and
 * the clear-cache row. Callers get an instance only through inflate and attach getRoot()
 * themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brineria.xgnyydc.R;

/** View binding of layout clear_layout. */
public final class ClearLayoutBinding {
    private final View root;
    public final SetTitleBarBinding content;
    public final LinearLayout clearCacheRow;

    private ClearLayoutBinding(View root) {
        this.root = root;
        // The bar is found by the include id content, and SetTitleBarBinding then looks up its own
        // children inside it.
        content = SetTitleBarBinding.bind(root.findViewById(R.id.content));
        clearCacheRow = root.findViewById(R.id.clear_cache_row);
    }

    public static ClearLayoutBinding inflate(LayoutInflater inflater) {
        return new ClearLayoutBinding(inflater.inflate(R.layout.clear_layout, null, false));
    }

    public View getRoot() {
        return root;
    }
}
