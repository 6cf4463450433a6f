/*
 * Both public methods funnel into one private show that checks the calling thread. On the main
 * thread the toast is made at once; elsewhere a new Handler on the main looper posts it, so the
 * call returns before the toast appears. BaseApplication.appContext must be set before the first
 * call.
 */
package toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brineria.xgnyydc.application.BaseApplication;

/**
 * Static toasts with the application context, so callers need no Context. Callable from any
 * thread: the toast is shown on the main thread.
 */
public class ToastUtil {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.appContext, text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.appContext, text, duration).show();
                }
            });
        }
    }
}
