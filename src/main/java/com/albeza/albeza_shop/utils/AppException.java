/*
 * Acts as an uncaught-exception handler. It writes a crash report into a log directory on external
 * storage, then passes the exception to the handler that was the default when this one was
 * created. The report is written before that handler runs. getAppExceptionHandler returns a new
 * handler on each call; installing it is up to the caller.
 */
package com.albeza.albeza_shop.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃处理：把异常写入 <sd卡>/log/albeza_shop/，下次启动时由 MainActivity 上传
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private AppException() {
        // Captured at construction, so an instance created before being installed chains to the
        // default handler in place at that time.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static AppException getAppExceptionHandler(Context context) {
        return new AppException();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveErrorLog(ex);
        // With no previous handler, the crash is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveErrorLog(Throwable ex) {
        PrintWriter pw = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/albeza_shop/");
            // If the directory can't be created, the report is skipped but the crash still reaches
            // the previous handler.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The file name has one-second resolution, so two crashes within the same second write
            // to the same file, and the later one replaces the earlier.
            String time = TimeUtil.longToString(System.currentTimeMillis(), "yyyyMMddHHmmss");
            pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            pw.println("time: " + time);
            pw.println("version: " + ConfigPorperties.getInstance().getVersionName());
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            ex.printStackTrace(pw);
        } catch (Exception e) {
            // Write errors are swallowed so the chained handler still runs.
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
