/*
 * Inflates the activity_word_rd_settings layout once and looks up the views the settings screen
 * uses, keeping them in final public fields so callers never search the tree again. The static
 * inflate method is the only way to create one: it builds the view tree with no parent and hands
 * the root to the private constructor. The constructor resolves the title bar through
 * ContentBinding and each style and check view by its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brineria.xgnyydc.R;

/** Binding of layout activity_word_rd_settings (WordRdSettingsActivity). */
public final class ActivityWordRdSettingsBinding {
    private final View rootView;
    public final ContentBinding include;
    public final ImageView ivStyleCheck1, ivStyleCheck2, ivStyleCheck3, ivStyleCheck4, ivStyleCheck5;
    public final ImageView ivCheck20, ivCheck30, ivCheck40, ivCheck50;
    public final LinearLayout layout20, layout40, layout60, layout80;
    public final LinearLayout styleLayout1, styleLayout2, styleLayout3, styleLayout4, styleLayout5;

    /**
     * Every lookup runs against the freshly inflated root, and findViewById gives null for an id
     * absent from this layout. Such a field ends up null instead of throwing here, except the
     * title bar: ContentBinding searches inside the view it gets, so R.id.title_bar must be
     * present.
     */
    private ActivityWordRdSettingsBinding(View root) {
        rootView = root;
        include = ContentBinding.bind(root.findViewById(R.id.title_bar));
        ivStyleCheck1 = root.findViewById(R.id.iv_style_check_1);
        ivStyleCheck2 = root.findViewById(R.id.iv_style_check_2);
        ivStyleCheck3 = root.findViewById(R.id.iv_style_check_3);
        ivStyleCheck4 = root.findViewById(R.id.iv_style_check_4);
        ivStyleCheck5 = root.findViewById(R.id.iv_style_check_5);
        ivCheck20 = root.findViewById(R.id.iv_check_20);
        ivCheck30 = root.findViewById(R.id.iv_check_30);
        ivCheck40 = root.findViewById(R.id.iv_check_40);
        ivCheck50 = root.findViewById(R.id.iv_check_50);
        layout20 = root.findViewById(R.id.layout_20);
        layout40 = root.findViewById(R.id.layout_40);
        layout60 = root.findViewById(R.id.layout_60);
        layout80 = root.findViewById(R.id.layout_80);
        styleLayout1 = root.findViewById(R.id.style_layout_1);
        styleLayout2 = root.findViewById(R.id.style_layout_2);
        styleLayout3 = root.findViewById(R.id.style_layout_3);
        styleLayout4 = root.findViewById(R.id.style_layout_4);
        styleLayout5 = root.findViewById(R.id.style_layout_5);
    }

    public static ActivityWordRdSettingsBinding inflate(LayoutInflater inflater) {
        // Passing null as parent with attachToRoot false returns an unattached root, which the
        // caller must attach, for example with setContentView(getRoot()).
        return new ActivityWordRdSettingsBinding(inflater.inflate(R.layout.activity_word_rd_settings, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
