package com.brineria.xgnyydc.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brineria.xgnyydc.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(1, log.listFiles().length);
    }

    @Test
    public void mediaCacheNamesFilesByBookAndServesCachedOnes() throws Exception {
        MyApplication.appConfig.bookId = 7;
        String url = "http://media.example/get?filename=cat.mp3";
        assertEquals("7_cat.mp3", new MyApplication.CacheFileNameGenerator().generate(url));

        File cached = new File(MyApplication.cacheDir, "7_cat.mp3");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        assertEquals(cached.getAbsolutePath(), MyApplication.getProxyCacheServer().getProxyUrl(url));
    }

    @Test
    public void finishAllActivitiesFinishesTheStack() {
        MyApplication app = MyApplication.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        app.addActivity(first);
        app.addActivity(second);
        app.finishAllActivities();
        assertTrue(first.isFinishing() && second.isFinishing());
        assertTrue(MyApplication.activityStack.isEmpty());
    }
}
