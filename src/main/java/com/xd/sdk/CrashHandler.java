package com.xd.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions, writes a crash log under BaseAppConfig.CrashLogPath and hands the
 * text to a listener.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashListener {
        /**
         * @return true when the crash is handled; false hands it on to the handler that was
         * installed before init
         */
        boolean onCrash(Context context, String crashInfo);
    }

    private final Context mContext;
    private final CrashListener mListener;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    private CrashHandler(Context context, CrashListener listener,
            Thread.UncaughtExceptionHandler previousHandler) {
        mContext = context;
        mListener = listener;
        mPreviousHandler = previousHandler;
    }

    /**
     * Installs the handler as the default uncaught-exception handler.
     */
    public static void init(Context context, CrashListener listener) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, listener, previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String crashInfo = buildCrashInfo(thread, ex);
        saveCrashInfo(crashInfo);
        boolean handled = mListener != null && mListener.onCrash(mContext, crashInfo);
        if (!handled && mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }

    private String buildCrashInfo(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println("Thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.println();
        // The device info reads system services; a failure there must not lose the stack trace.
        try {
            printWriter.println("DeviceInfo: " + BaseApplication.getDeviceInfo());
        } catch (RuntimeException e) {
            printWriter.println("DeviceInfo: unavailable (" + e + ")");
        }
        printWriter.flush();
        return writer.toString();
    }

    private void saveCrashInfo(String crashInfo) {
        try {
            File dir = new File(BaseApplication.getBaseAppConfig().CrashLogPath);
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            File file = new File(dir, "crash-" + time + ".log");
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(crashInfo.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
