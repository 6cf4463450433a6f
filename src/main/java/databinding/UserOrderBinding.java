/*
 * Inflates layout user_order and binds the order list and the included title bar, which is kept in
 * the nested Content. The root is cast to LinearLayout and returned with that type, so a different
 * root element in user_order makes inflate throw ClassCastException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.ListViewForScrollView;

/** View binding of layout user_order (my orders). */
public class UserOrderBinding {
    private final LinearLayout rootView;
    public final Content content;
    public final ListViewForScrollView orderListView;

    /** The title bar included as "content": back, title, and the bar itself (url). */
    public static class Content {
        public final LinearLayout backLayout;
        public final TextView titleView;
        public final View url;

        Content(View bar) {
            // url is the bar view itself, not a string, and back and title are then searched
            // inside it.
            url = bar;
            backLayout = bar.findViewById(R.id.back_layout);
            titleView = bar.findViewById(R.id.title_text);
        }
    }

    private UserOrderBinding(LinearLayout root) {
        rootView = root;
        content = new Content(root.findViewById(R.id.content));
        orderListView = root.findViewById(R.id.order_list);
    }

    public static UserOrderBinding inflate(LayoutInflater inflater) {
        return new UserOrderBinding((LinearLayout) inflater.inflate(R.layout.user_order, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
