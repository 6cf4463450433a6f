/*
 * Inflates layout welcome and binds the views of the start screen: the agreement panel with its
 * buttons, texts and check box, the ad view pager with its container and skip text, and the splash
 * container. All lookups happen once in the constructor against the unattached root from inflate,
 * and each result stays in a final field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brineria.xgnyydc.R;

/** View binding of layout/welcome.xml. */
public final class WelcomeBinding {
    private final View rootView;
    public final Button exitBtn;
    public final Button agreeBtn;
    public final TextView privacyTv;
    public final TextView userAgreementTv;
    public final RelativeLayout agreementRoot;
    public final ViewPager adViewPager;
    public final RelativeLayout adRoot;
    public final LinearLayout splashRoot;
    /**
     * checkBox is an ImageView, not a CheckBox, so it holds no checked state of its own, and any
     * checked state must be kept by the code that uses it.
     */
    public final ImageView checkBox;
    public final TextView skipTv;

    private WelcomeBinding(View rootView) {
        this.rootView = rootView;
        exitBtn = rootView.findViewById(R.id.exit_btn);
        agreeBtn = rootView.findViewById(R.id.agree_btn);
        privacyTv = rootView.findViewById(R.id.privacy_tv);
        userAgreementTv = rootView.findViewById(R.id.user_agreement_tv);
        agreementRoot = rootView.findViewById(R.id.agreement_root);
        adViewPager = rootView.findViewById(R.id.ad_view_pager);
        adRoot = rootView.findViewById(R.id.ad_root);
        splashRoot = rootView.findViewById(R.id.splash_root);
        checkBox = rootView.findViewById(R.id.check_box);
        skipTv = rootView.findViewById(R.id.skip_tv);
    }

    public static WelcomeBinding inflate(LayoutInflater inflater) {
        return new WelcomeBinding(inflater.inflate(R.layout.welcome, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
