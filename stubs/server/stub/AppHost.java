/*
 * The constructor must run first: it traps System.exit, starts the stub server, empties
 * FileProvider's cached roots and saves the server's URL as base_url in the server preferences.
 * Activities then run only through start, which keeps each controller so that top can search them
 * newest first. run and runUntil advance app time in 50 ms steps. Each step waits up to about 10 s
 * for AsyncHttpPost's worker to drain, idles the main looper, destroys activities that are
 * finishing, and records the intents started since, starting those of the app's own package. stop
 * lifts the trap and stops the server.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brineria.xgnyydc.Main2Activity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for tests and the start command: starts the stub server, points the app's
 * server setting at it, launches the manifest's launcher activity and, while the main looper runs,
 * starts the activities the app asks for and destroys the ones it finishes. Intents for other apps
 * (browser, market, installer) are only recorded. While a host is open, System.exit throws
 * {@link Exit} instead of ending the JVM; a test calls stop() in its @After.
 */
public class AppHost {
    /** Thrown where the app calls System.exit. */
    public static class Exit extends SecurityException {
        Exit() {
            super("System.exit");
        }
    }

    @SuppressWarnings("removal")
    private static final class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit();
        }
    }

    public final StubServer stub;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @SuppressWarnings("removal")
    public AppHost() throws Exception {
        System.setSecurityManager(new ExitTrap());
        stub = new StubServer().start();
        // Each test has its own folders, but FileProvider keeps the roots it found first.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app.getSharedPreferences("server", 0).edit().putString("base_url", stub.baseUrl()).commit();
    }

    /** Starts the launcher activity as the home screen would. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Launches the app with the agreement accepted and this book chosen before, as far as the main screen. */
    public Main2Activity launchToMain(int bookId) {
        AppPrefs.saveAgreeFlag(app, 1);
        app.getSharedPreferences("kaouyu", 0).edit().putInt("CurBook", bookId).commit();
        launch();
        return (Main2Activity) runUntil(() -> top() instanceof Main2Activity);
    }

    /** Starts one of the app's activities with the intent given. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controllers.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing, or null. */
    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /** Runs the main looper for this much app time, letting server replies arrive in real time. */
    public Activity run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
        return top();
    }

    /** Runs the main looper until the condition holds; fails after 30 s of app time. */
    public Activity runUntil(BooleanSupplier condition) {
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > 30000) throw new AssertionError("condition not reached");
            step();
        }
        return top();
    }

    /** The most recent intent started for another app, or null. */
    public Intent lastExternal() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ComponentName component = started.get(i).getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) return started.get(i);
        }
        return null;
    }

    /** Requests on AsyncHttpPost's worker threads that have not answered their handler yet. */
    private static int requestsInFlight() {
        try {
            java.lang.reflect.Field worker = AsyncHttpPost.class.getDeclaredField("worker");
            worker.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) worker.get(null);
            return executor.getActiveCount() + executor.getQueue().size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("removal")
    public void stop() {
        System.setSecurityManager(null);
        stub.stop();
    }

    private void step() {
        try {
            Thread.sleep(3);
            // A request the app has sent is answered before app time goes on, however slow the
            // machine, so that replies arrive at the same point of app time on every run.
            for (int waited = 0; requestsInFlight() > 0 && waited < 10000; waited += 2) Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) controller.pause().stop().destroy();
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) start(intent);
        }
    }
}
