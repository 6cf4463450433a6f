/*
 * setStatusBar first changes the window flags. Given a bar view, it then adds the status-bar
 * height both to the bar's fixed height and to its top padding, so the bar grows and its content
 * sits below the status bar. Each call adds the height again, so it should run only once per view.
 */
package ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen draw under a transparent status bar and moves its title bar (or status-bar
 * placeholder) down by the status bar's height, so nothing sits under the status bar.
 */
public class ActivityNavigator {

    /** Tolerates a null view: then only the status bar is made transparent. */
    public static void setStatusBar(Activity activity, View titleBar) {
        Window window = activity.getWindow();
        // Translucent status would lay a system tint over the bar, so it is cleared and
        // bar-background drawing is enabled, which setStatusBarColor needs to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (titleBar == null) {
            return;
        }
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative and are left alone; a fixed 144 px bar with a
        // 72 px status bar becomes 216 px.
        if (params != null && params.height >= 0) {
            params.height += height;
            titleBar.setLayoutParams(params);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + height,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimension is missing, so the bar keeps its size and padding.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
