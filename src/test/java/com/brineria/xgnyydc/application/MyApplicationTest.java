/*
 * Checks the start-up state the application object sets up under Robolectric: the singleton, the
 * shared context, screen size, the config object, the video cache path and the log folder. It also
 * checks that the default crash handler writes a log file.
 */
package com.brineria.xgnyydc.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brineria.xgnyydc.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAsAndroidStartsIt() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(BaseApplication.appContext);
        assertTrue(app.screenWidth > 0 && app.screenHeight > 0);
        assertSame(pay.PayOrder.getInstance(), MyApplication.appConfig);
        assertEquals(app.getFilesDir() + "/videocache/", MyApplication.cacheDir);
        File log = new File(StorageUtils.getStorageDir(app) + "/log");
        assertTrue(log.isDirectory());

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The handler is called directly rather than by throwing, so the test thread survives. The
        // count of one file below assumes the log folder started empty.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(1, log.listFiles().length);
    }
}
