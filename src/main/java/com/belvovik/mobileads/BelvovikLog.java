package com.belvovik.mobileads;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log, under the given tag or, when it is null, the
 * SDK's own.
 */
public class BelvovikLog {

    static final String DEFAULT_TAG = "BelvovikSDK";

    /**
     * Debug output. The ad request logs every url it fetches through this.
     */
    public static void logD(String tag, String msg) {
        Log.d(tag == null ? DEFAULT_TAG : tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag == null ? DEFAULT_TAG : tag, msg);
    }
}
