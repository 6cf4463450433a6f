/*
 * Inflates layout pay_qrcode and binds the two QR image views, the two confirm buttons and the
 * included title bar, which is kept in the nested Content. The root is cast to LinearLayout and
 * returned with that type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout pay_qrcode (payment by QR code). */
public class PayQrcodeBinding {
    private final LinearLayout rootView;
    public final Content content;
    public final ImageView wechatQrView, alipayQrView;
    public final Button confirmWxButton, confirmAliButton;

    /** The title bar included as "content"; exitTime is its status-bar strip. */
    public static class Content {
        public final TextView title;
        public final LinearLayout backLayout;
        public final View exitTime;

        Content(View root) {
            // title reads header_text, the same id PayDemoBinding.Content uses for headerText.
            title = root.findViewById(R.id.header_text);
            backLayout = root.findViewById(R.id.back_layout);
            // exitTime holds the child view with id title_bar, not a time value, and it is found
            // inside the include.
            exitTime = root.findViewById(R.id.title_bar);
        }
    }

    private PayQrcodeBinding(LinearLayout root) {
        rootView = root;
        content = new Content(root.findViewById(R.id.content));
        wechatQrView = root.findViewById(R.id.wechat_qr_view);
        alipayQrView = root.findViewById(R.id.alipay_qr_view);
        confirmWxButton = root.findViewById(R.id.confirm_wx_button);
        confirmAliButton = root.findViewById(R.id.confirm_ali_button);
    }

    public static PayQrcodeBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, and the cast requires a LinearLayout root element.
        return new PayQrcodeBinding((LinearLayout) inflater.inflate(R.layout.pay_qrcode, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
