// Stand-in for com.gyf.barlibrary.ImmersionBar (not served by the registry): only the members the app calls.
package com.gyf.barlibrary;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/** Makes the host window's status bar transparent; the keyboard option adjusts the window for the soft input. */
public class ImmersionBar {
    private final Window window;
    private boolean keyboardEnable;

    private ImmersionBar(Window window) {
        this.window = window;
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.requireActivity().getWindow());
    }

    /** The real library tints the bar when colours change; this stand-in never tints. */
    public ImmersionBar statusBarColorTransformEnable(boolean enable) {
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    public void init() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
