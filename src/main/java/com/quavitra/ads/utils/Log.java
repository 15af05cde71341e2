/*
 * SDK log shortcuts that write error and info lines under one fixed tag.
 */
package com.quavitra.ads.utils;

public final class Log {
    private static final String TAG = "QuavitraAds";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
