package androidx.transition;

import android.view.View;
import android.view.WindowId;

/**
 * Simple wrapper of WindowId in order to make WindowId objects
 * tests equality correctly using equals().
 */
public class Ililu4e28u4e28l_2 {

    public final WindowId 駭鑈趘薑衈講堍趃軏;

    public Ililu4e28u4e28l_2(View view) {
        駭鑈趘薑衈講堍趃軏 = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ililu4e28u4e28l_2 && ((Ililu4e28u4e28l_2) o).駭鑈趘薑衈講堍趃軏.equals(駭鑈趘薑衈講堍趃軏);
    }

    @Override
    public int hashCode() {
        return 駭鑈趘薑衈講堍趃軏.hashCode();
    }

}
