/*
 * Inflates layout main2 and looks up six bottom tabs, each made of a container, a text and an icon
 * sharing an index from 0 to 5. The fields form no array or list, so code that walks the tabs must
 * name each field. The index in a field name matches its id, so tabLayout3, tabText3 and tabIcon3
 * come from ids ending in 3.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

/** View binding of layout main2 (Main2Activity's bottom tabs). */
public final class Main2Binding {
    private final View root;
    public final LinearLayout tabLayout0;
    public final LinearLayout tabLayout1;
    public final LinearLayout tabLayout2;
    public final LinearLayout tabLayout3;
    public final LinearLayout tabLayout4;
    public final LinearLayout tabLayout5;
    public final TextView tabText0;
    public final TextView tabText1;
    public final TextView tabText2;
    public final TextView tabText3;
    public final TextView tabText4;
    public final TextView tabText5;
    public final ImageView tabIcon0;
    public final ImageView tabIcon1;
    public final ImageView tabIcon2;
    public final ImageView tabIcon3;
    public final ImageView tabIcon4;
    public final ImageView tabIcon5;

    /**
     * All eighteen lookups run once against the inflated root. A missing id leaves its field null,
     * and being final, that field stays null for the binding's life.
     */
    private Main2Binding(View root) {
        this.root = root;
        tabLayout0 = root.findViewById(R.id.tab_layout0);
        tabLayout1 = root.findViewById(R.id.tab_layout1);
        tabLayout2 = root.findViewById(R.id.tab_layout2);
        tabLayout3 = root.findViewById(R.id.tab_layout3);
        tabLayout4 = root.findViewById(R.id.tab_layout4);
        tabLayout5 = root.findViewById(R.id.tab_layout5);
        tabText0 = root.findViewById(R.id.tab_text0);
        tabText1 = root.findViewById(R.id.tab_text1);
        tabText2 = root.findViewById(R.id.tab_text2);
        tabText3 = root.findViewById(R.id.tab_text3);
        tabText4 = root.findViewById(R.id.tab_text4);
        tabText5 = root.findViewById(R.id.tab_text5);
        tabIcon0 = root.findViewById(R.id.tab_icon0);
        tabIcon1 = root.findViewById(R.id.tab_icon1);
        tabIcon2 = root.findViewById(R.id.tab_icon2);
        tabIcon3 = root.findViewById(R.id.tab_icon3);
        tabIcon4 = root.findViewById(R.id.tab_icon4);
        tabIcon5 = root.findViewById(R.id.tab_icon5);
    }

    public static Main2Binding inflate(LayoutInflater inflater) {
        // The tree is inflated without a parent and left unattached, so the caller attaches
        // getRoot().
        return new Main2Binding(inflater.inflate(R.layout.main2, null, false));
    }

    public View getRoot() {
        return root;
    }
}
