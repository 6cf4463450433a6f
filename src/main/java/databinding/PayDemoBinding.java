/*
 * Inflates layout pay_demo and binds its views into final fields: a nested Content for the
 * included title bar, the price and info texts, five numbered ad lines with five numbered
 * containers, a pay panel and three buttons. inflate casts the root to LinearLayout, and the
 * binding keeps that type, so getRoot returns a LinearLayout. Content is built from the include
 * with id content and looks up its own children inside it, so a view with the same id elsewhere on
 * the page is never reached through it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout pay_demo (the activation page). */
public class PayDemoBinding {
    private final LinearLayout rootView;
    public final Content content;
    public final TextView titleText, discountLabel, saleHintText, salePriceText, detailText, originalPriceText;
    public final TextView activationLabel, bookInfoText;
    public final TextView adLine1View, adLine2View, adLine3View, adLine4View, adLine5View;
    public final LinearLayout payPanel, adContainer1, adContainer2, adContainer3, adContainer4, adContainer5;
    public final Button activateButton, wechatPayButton, scanPayButton;

    /** The title bar included as "content". */
    public static class Content {
        public final LinearLayout backLayout;
        public final TextView headerText;
        public final View titleBar;

        Content(View root) {
            backLayout = root.findViewById(R.id.back_layout);
            headerText = root.findViewById(R.id.header_text);
            // titleBar is looked up as a child id of the include, not taken as the include root
            // itself.
            titleBar = root.findViewById(R.id.title_bar);
        }
    }

    private PayDemoBinding(LinearLayout root) {
        rootView = root;
        content = new Content(root.findViewById(R.id.content));
        titleText = root.findViewById(R.id.title_text);
        discountLabel = root.findViewById(R.id.discount_label);
        saleHintText = root.findViewById(R.id.sale_hint_text);
        salePriceText = root.findViewById(R.id.sale_price_text);
        detailText = root.findViewById(R.id.detail_text);
        originalPriceText = root.findViewById(R.id.original_price_text);
        activationLabel = root.findViewById(R.id.activation_label);
        bookInfoText = root.findViewById(R.id.book_info_text);
        adLine1View = root.findViewById(R.id.ad_line1_view);
        adLine2View = root.findViewById(R.id.ad_line2_view);
        adLine3View = root.findViewById(R.id.ad_line3_view);
        adLine4View = root.findViewById(R.id.ad_line4_view);
        adLine5View = root.findViewById(R.id.ad_line5_view);
        payPanel = root.findViewById(R.id.pay_panel);
        adContainer1 = root.findViewById(R.id.ad_container1);
        adContainer2 = root.findViewById(R.id.ad_container2);
        adContainer3 = root.findViewById(R.id.ad_container3);
        adContainer4 = root.findViewById(R.id.ad_container4);
        adContainer5 = root.findViewById(R.id.ad_container5);
        activateButton = root.findViewById(R.id.activate_button);
        wechatPayButton = root.findViewById(R.id.wechat_pay_button);
        scanPayButton = root.findViewById(R.id.scan_pay_button);
    }

    public static PayDemoBinding inflate(LayoutInflater inflater) {
        // The cast throws ClassCastException when the root of pay_demo is not a LinearLayout.
        return new PayDemoBinding((LinearLayout) inflater.inflate(R.layout.pay_demo, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
