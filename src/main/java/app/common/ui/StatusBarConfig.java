package app.common.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ui.ActivityNavigator;

/**
 * Status-bar settings for a screen or a fragment's screen, applied by {@link #init()}: a
 * transparent status bar, the title bar moved below it, dark or light status-bar icons.
 */
public class StatusBarConfig {

    private final Activity activity;
    private final Fragment fragment;
    private int titleBarId;
    private boolean darkFont;
    private Boolean fitsSystemWindows;

    private StatusBarConfig(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static StatusBarConfig with(Activity activity) {
        return new StatusBarConfig(activity, null);
    }

    public static StatusBarConfig with(Fragment fragment) {
        return new StatusBarConfig(null, fragment);
    }

    public StatusBarConfig titleBarView(int viewId) {
        titleBarId = viewId;
        return this;
    }

    public StatusBarConfig statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    public StatusBarConfig setFitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public void init() {
        Activity target = activity != null ? activity : fragment.getActivity();
        if (target == null) {
            return;
        }
        View titleBar = titleBarId != 0 ? target.findViewById(titleBarId) : null;
        ActivityNavigator.setStatusBar(target, titleBar);
        View decor = target.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        if (fitsSystemWindows != null) {
            ViewGroup content = target.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
            }
        }
    }
}
