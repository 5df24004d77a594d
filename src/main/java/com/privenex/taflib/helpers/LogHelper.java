/*
 * Routes log text from static methods. Each variant builds a prefixed string and ends in
 * log(String), which hands the text to the registered callback and then prints it to standard
 * output only when Gtaf.isDebug() is true. The exception variants also print stack traces in debug
 * builds, and logx(Exception) alone notifies the exception callback. Callbacks live in static
 * fields shared by every caller. The singleton is built lazily by the Loader holder class.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

/**
 * Static logging helpers that print in debug builds and forward messages to optional callbacks.
 */
public class LogHelper {
    static String TAG = LogHelper.class.getSimpleName();
    static String EXTORAGE_LOG_FOLDER = "logs";

    private Context mContext;

    /**
     * Static, so one callback serves the whole process: a later setLogCallback replaces the
     * earlier one, and null stops forwarding.
     */
    private static LogCallback mLogCallback = null;
    private static LogCallback mLogCallback3 = null;

    private static LogExceptionCallback mLogExceptionCallback = null;
    /**
     * Singleton pattern
     *
     * @return LogHelper
     */
    public static LogHelper getInstance() {
        // Loader is initialized on the first call, so Gtaf.getContext() must already be usable by
        // then.
        return Loader.INSTANCE;
    }


    private LogHelper(Context context) {
        this.mContext = context;
    }


    public static void setLogCallback(LogCallback callback) {
        mLogCallback = callback;
    }

    public static void setLogExceptionCallback(LogExceptionCallback callback) {
        mLogExceptionCallback = callback;
    }


    public static void log(String msg) {
        // The callback runs before the debug check, so it also receives messages in release
        // builds.
        if ( mLogCallback != null) {
            mLogCallback.onLog(msg);
        }

        if (Gtaf.isDebug())
            System.out.println(msg);

    }


    public static void log(String tag, String msg) {
        log(tag + " : " + msg);
    }

    public static void log(String tag, String function, String msg) {
        // This callback gets only the bare msg. The formatted text then goes through log(String),
        // so mLogCallback sees it too, e.g. ("A","run","x") gives "A ->  run : x".
        if ( mLogCallback3 != null) {
            mLogCallback3.onLog(msg);
        }

        log(tag +  " -> " + " " + function   + " : " + msg);
    }

    //=======================================================
    public static void logx(Exception e) {
        if ( mLogExceptionCallback != null) {
            mLogExceptionCallback.onLogException(e);
        }
        // String concatenation turns a null message into "Exception: null".
        log("Exception: " + e.getMessage());
        if(Gtaf.isDebug())
            e.printStackTrace();
    }
    public static void logx(String tag, String function , Exception e) {
        // Unlike logx(Exception), this does not notify mLogExceptionCallback, and logStack logs
        // the message a second time.
        log("Exception: " + tag , function , e.getMessage());
        logStack(e);
    }
    public static void logStack(Exception e) {
        log("Exception : " + e.getMessage());
        if(Gtaf.isDebug()) {
            e.printStackTrace();
            if(Gtaf.isBeta()) {
                // In beta debug builds each stack frame is also sent through log, so callbacks
                // receive the trace one frame at a time.
                for(StackTraceElement s : e.getStackTrace()) {
                    log(s.toString() + "\n");
                }
            }
            // audible notification for each logged exception in debug builds
            Gtaf.getSoundHelper().beep();
        }

    }

    public static void logw(String msg) {
        log("Warning: " + msg);
    }

    public static void logw(String tag, String msg) {
        logw(tag + " : " + msg);
    }

    public static void loge(String msg) {
        log("Error: " + msg);
    }

    public static void loge(String tag, String function, String msg) {
        // For ("T","f","m") this produces "Error: T ->  f : m".
        loge(tag + " -> " + " " + function  + " : " + msg);
    }

    private static class Loader {
        private static final LogHelper INSTANCE = new LogHelper(Gtaf.getContext());
    }


    public interface LogCallback {
        void onLog(String msg);
    }

    public interface LogExceptionCallback {
        void onLogException(Exception e);
    }
}
