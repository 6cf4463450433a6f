/*
 * Aliases of R.color ids under the names other code uses. Each value is a resource id, not an ARGB
 * colour, so it must go through ContextCompat.getColor or Resources.getColor before any setter
 * that takes a colour. Passing it straight to setTextColor would set an unrelated colour.
 */
package res;

import com.brineria.xgnyydc.R;

/** Color ids. */
public class ColorResources {
    public static final int black = R.color.black;
    public static final int categoryBackground = R.color.category_background;
    public static final int colorActivated = R.color.color_activated;
    public static final int colorBackground = R.color.color_background;
    public static final int colorNormal = R.color.color_normal;
    public static final int colorPrimary = R.color.color_primary;
    public static final int colorSelected = R.color.color_selected;
    public static final int colorText = R.color.color_text;
    public static final int correct = R.color.correct;
    public static final int detailColor = R.color.detail_color;
    public static final int dividerColor = R.color.divider_color;
    public static final int LINK_COLOR = R.color.link_color;
    public static final int selectedColor = R.color.selected_color;
    public static final int serviceColor = R.color.service_color;
    public static final int tab_text_normal = R.color.tab_text_normal;
    public static final int tab_text_selected = R.color.tab_text_selected;
    public static final int tabNormal = R.color.tab_normal;
    public static final int tabSelected = R.color.tab_selected;
    public static final int textColor = R.color.text_color;
    public static final int titleColor = R.color.title_color;
    public static final int wrong = R.color.wrong;
}
