/*
 * Crash reporting stand-in: the crash reporting library is not available here. This plain stand-in
 * writes each message to the log and sends nothing anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
