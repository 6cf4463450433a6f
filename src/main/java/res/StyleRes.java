/*
 * The one style id that other code reaches through this class.
 */
package res;

import com.brineria.xgnyydc.R;

/** Style ids. */
public class StyleRes {
    public static final int dialogTheme = R.style.dialog_theme;
}
