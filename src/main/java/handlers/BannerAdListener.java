/*
 * Debug log helper writing under the BannerAdListener tag.
 */
package handlers;

import android.util.Log;

/**
 * 调试日志
 */
public class BannerAdListener {

    public static void printDebug(String msg) {
        Log.d("BannerAdListener", msg);
    }
}
