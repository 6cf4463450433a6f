/*
 * Sets up app-wide state when the process starts: it stores the application context in a static
 * field, installs a default handler for uncaught exceptions on all threads, and opens the private
 * "local_kuy" preferences. Subclasses choose the crash handler through getCrashHandler.
 */
package com.brineria.xgnyydc.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brineria.xgnyydc.application.CrashHandler;
import com.brineria.xgnyydc.application.CrashHandlerBase;

public abstract class BaseApplication extends Application {
    public static Context appContext;
    public SharedPreferences preferences;
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        //在这里设置未捕获异常的处理类
        if (getCrashHandler() == null) {
            // Used only when the subclass returns null from getCrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));
        } else {
            Thread.setDefaultUncaughtExceptionHandler(getCrashHandler());
        }
        this.preferences=getSharedPreferences("local_kuy", Context.MODE_PRIVATE);
    }
    /**
     * 返回一个异常处理类 如果没有 就返回null
     */
    public abstract CrashHandlerBase getCrashHandler();
}
