/*
 * Aliases of R.drawable ids. They are resource ids, not drawables, so set them with
 * setBackgroundResource or resolve them through Resources.
 */
package res;

import com.brineria.xgnyydc.R;

/** Drawable ids of button and arrow backgrounds. */
public class ButtonDrawableRes {
    public static final int arrowCollapsed = R.drawable.group_up;
    public static final int arrowExpanded = R.drawable.group_down;
    public static final int btnCorrect = R.drawable.btn_correct;
    public static final int btnNormal = R.drawable.btn_normal;
    public static final int btnSelected = R.drawable.btn_selected;
    public static final int btnWrong = R.drawable.btn_wrong;
    public static final int button = R.drawable.button;
}
