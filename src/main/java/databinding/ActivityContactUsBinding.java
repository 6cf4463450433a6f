/*
 * Inflates the contact page, looks up its views once and wraps the title bar in Root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;
import com.brineria.xgnyydc.view.ListViewForScrollView;

/** View binding of layout activity_contact_us. */
public class ActivityContactUsBinding {
    private final LinearLayout rootView;
    public final Root root;
    public final ImageView qrcodeImage, arrowImage;
    public final TextView wechatText, contentText;
    public final LinearLayout expandLayout, qrcodeLayout;
    public final ListViewForScrollView listView;

    /** The title bar ("root"): back, and the bar itself (pageKey). */
    public static class Root {
        public final LinearLayout backLayout;
        public final View pageKey;

        Root(View bar) {
            // pageKey is the bar view itself; backLayout is looked up inside it, so it is null if
            // the bar has no back_layout.
            pageKey = bar;
            backLayout = bar.findViewById(R.id.back_layout);
        }
    }

    private ActivityContactUsBinding(LinearLayout view) {
        rootView = view;
        // The bar is found by contact_bar; if the layout lacks it, Root's constructor throws
        // NullPointerException.
        root = new Root(view.findViewById(R.id.contact_bar));
        qrcodeImage = view.findViewById(R.id.qrcode_image);
        arrowImage = view.findViewById(R.id.arrow_image);
        wechatText = view.findViewById(R.id.wechat_text);
        contentText = view.findViewById(R.id.content_text);
        expandLayout = view.findViewById(R.id.expand_layout);
        qrcodeLayout = view.findViewById(R.id.qrcode_layout);
        listView = view.findViewById(R.id.contact_list);
    }

    public static ActivityContactUsBinding inflate(LayoutInflater inflater) {
        // The cast needs the layout's root to be a LinearLayout, or it throws ClassCastException;
        // with no parent at inflation, the root's layout_ attributes wait for the caller.
        return new ActivityContactUsBinding((LinearLayout) inflater.inflate(R.layout.activity_contact_us, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
