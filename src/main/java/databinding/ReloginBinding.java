/*
 * Inflates layout relogin and binds its login views: the radio group of login types, the texts,
 * the agree and refuse buttons, and the top bar wrapped in the nested Content. The root must be a
 * LinearLayout, because inflate casts it and getRoot returns it with that type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout relogin (log in / log in again). */
public class ReloginBinding {
    private final LinearLayout rootView;
    public final Content content;
    public final RadioGroup loginTypeGroup;
    public final TextView qrcodeButton, welcomeText, agreementText, titleText;
    public final Button agreeButton, refuseButton;

    /** The top bar included as "content": its title (loginButton), close, and the bar itself. */
    public static class Content {
        public final TextView loginButton;
        public final LinearLayout closeContainer;
        public final View qrcodeView;

        Content(View root) {
            // qrcodeView is the bar root itself, so acting on it acts on the whole included bar;
            // loginButton is a TextView read from the bar's title id.
            qrcodeView = root;
            loginButton = root.findViewById(R.id.relogin_title);
            closeContainer = root.findViewById(R.id.close_layout);
        }
    }

    private ReloginBinding(LinearLayout root) {
        rootView = root;
        content = new Content(root.findViewById(R.id.content));
        loginTypeGroup = root.findViewById(R.id.login_type_group);
        qrcodeButton = root.findViewById(R.id.qrcode_button);
        welcomeText = root.findViewById(R.id.welcome_text);
        agreementText = root.findViewById(R.id.agreement_text);
        // The field titleText is read from id intro_text, not from a title id.
        titleText = root.findViewById(R.id.intro_text);
        agreeButton = root.findViewById(R.id.agree_button);
        refuseButton = root.findViewById(R.id.refuse_button);
    }

    public static ReloginBinding inflate(LayoutInflater inflater) {
        return new ReloginBinding((LinearLayout) inflater.inflate(R.layout.relogin, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
