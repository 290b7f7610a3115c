package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/**
 * Logs the push library's messages and errors through android.util.Log.
 */
public final class PushLog {
    private static final String TAG = "PushLog";

    private PushLog() {
    }

    /**
     * Error level, with the throwable's toString as message and its stack trace attached.
     */
    public static void logThrowable(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }

    public static void logMessage(String message) {
        Log.w(TAG, message);
    }
}
