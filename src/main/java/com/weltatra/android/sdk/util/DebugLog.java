package com.weltatra.android.sdk.util;

import android.util.Log;

import com.weltatra.android.sdk.data.AccountManager;

/**
 * Each method writes to logcat only while the game has turned logging on (setShowLog); otherwise
 * the call does nothing.
 */
public class DebugLog {

    public static void logDebug (String tag, String msg) {
        if (AccountManager.getInstance().isShowLog()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo (String tag, String msg) {
        if (AccountManager.getInstance().isShowLog()) {
            Log.i(tag, msg);
        }
    }

    public static void logError (String tag, String msg) {
        if (AccountManager.getInstance().isShowLog()) {
            Log.e(tag, msg);
        }
    }

    public static void logWarn (String tag, String msg) {
        if (AccountManager.getInstance().isShowLog()) {
            Log.w(tag, msg);
        }
    }

}
