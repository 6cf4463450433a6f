package androidx.transition;

import android.view.View;
import android.view.WindowId;

/**
 * Simple wrapper of WindowId in order to make WindowId objects
 * tests equality correctly using equals().
 */
public class WindowIdApi18 {

    public final WindowId mWindowId;

    public WindowIdApi18(View view) {
        mWindowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WindowIdApi18 && ((WindowIdApi18) o).mWindowId.equals(mWindowId);
    }

    @Override
    public int hashCode() {
        return mWindowId.hashCode();
    }

}
