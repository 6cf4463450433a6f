package com.brineria.xgnyydc.application;

import android.content.Context;

import com.brineria.xgnyydc.util.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理类: writes the stack trace to the log folder, then hands the exception on to
 * the handler that was installed before.
 */
public class CrashHandlerBase implements Thread.UncaughtExceptionHandler {
    protected final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandlerBase(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        writeLog(throwable);
        if (previousHandler != null && !(previousHandler instanceof CrashHandlerBase)) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public File writeLog(Throwable throwable) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(StorageUtils.getStorageDir(context) + "/log", "crash_" + time + ".txt");
        file.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            return null;
        }
        return file;
    }
}
