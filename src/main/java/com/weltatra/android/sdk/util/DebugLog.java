package com.weltatra.android.sdk.util;

import android.util.Log;

import com.weltatra.android.sdk.data.AccountManager;

/**
 * Each method writes to logcat only while AccountManager reports guest mode; in every other state
 * the call does nothing.
 */
public class DebugLog {

    public static void logDebug (String tag, String msg) {
        if (AccountManager.getInstance().isGuestMode()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo (String tag, String msg) {
        if (AccountManager.getInstance().isGuestMode()) {
            Log.i(tag, msg);
        }
    }

    public static void logError (String tag, String msg) {
        if (AccountManager.getInstance().isGuestMode()) {
            Log.e(tag, msg);
        }
    }

    public static void logWarn (String tag, String msg) {
        if (AccountManager.getInstance().isGuestMode()) {
            Log.w(tag, msg);
        }
    }

}
