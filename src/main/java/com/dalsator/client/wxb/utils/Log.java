/*
 * Routes log calls through one application tag: the error and verbose overloads that take a
 * Throwable put the caller's tag in front of the message, then pass it to android.util.Log and to
 * the synchronized write method. The class is a static holder with a private constructor. It also
 * reports the external storage root when storage is mounted.
 */
package com.dalsator.client.wxb.utils;

import android.os.Environment;

import java.io.File;
import java.io.PrintStream;

public final class Log {

    /**
     * Closed in finalize when it is non-null.
     */
    private static PrintStream logStream;
    public static final boolean LOG = false;
    public static final boolean DBG = false;
    private final static String APP_TAG = "WeiXiaoBao";
    private final static String LOG_FILE_NAME = "wxb.txt";
    private final static String LOG_ENTRY_FORMAT = "[%tF %tT][%s]%s";
    public static final String TAG = "------->";

    private Log() {
    }

    /*
     * Format a message as "tag - message".
     */
    private static String formatMsg(String tag, String msg) {
        // String.valueOf and append both turn null into "null", so tag "Net" with msg "timeout"
        // gives "Net - timeout", and a null tag gives "null - timeout".
        return new StringBuilder(String.valueOf(tag)).append(" - ").append(msg).toString();
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The system log entry always uses APP_TAG, so the caller's tag survives only as the
        // message prefix.
        android.util.Log.e(APP_TAG, formatMsg(tag, msg), tr);
        write(APP_TAG, formatMsg(tag, msg), tr);
    }

    public static void w(String tag, String msg) {
    }

    public static void w(String tag, String msg, Throwable tr) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Throwable tr) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable tr) {
    }

    public static void v(String tag, String msg) {
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(APP_TAG, formatMsg(tag, msg), tr);
        write(APP_TAG, formatMsg(tag, msg), tr);
    }

    /**
     * Static and synchronized, so callers lock on the Log class and run one at a time.
     */
    private synchronized static void write(String tag, String msg, Throwable tr) {
    }

    public static void init() {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
            if (logStream != null) {
                logStream.close();
            }
        } catch (Throwable t) {
        }
    }

    public static File getSDRootFile() {
        // Returns null whenever the storage state is anything but mounted, so callers must check
        // before building paths.
        return isSdCardReady() ? Environment.getExternalStorageDirectory() : null;
    }

    private final static boolean isSdCardReady() {
        String cardstatus = Environment.getExternalStorageState();
        // Only a mounted, writable card counts as ready.
        return cardstatus.equals(Environment.MEDIA_MOUNTED);
    }

}
