/*
 * Handles UnionApi's answer to a banner request: it takes the first ad row, picks an image, posts
 * view building to the UI thread and reports a display to the server. Empty rows and errors reach
 * the banner listener as code 400, exceptions as 500. The ad is stored on the Banner so that the
 * view and click classes can read it later.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.api.Callback;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.models.BaseResp;

public final class BannerAdCallback implements Callback {
    public final Banner banner;
    public final AdSrc src;
    public final Activity activity;
    public final Context context;
    public final BannerListener listener;
    public final ViewGroup container;

    public BannerAdCallback(Banner banner, AdSrc src, Activity activity, Context context, BannerListener listener, ViewGroup container) {
        this.banner = banner;
        this.src = src;
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        this.container = container;
    }

    @Override
    public void onResponse(BaseResp response) {
        try {
            // Any response type other than AdResp throws here and ends in the catch as a 500.
            AdResp adResp  = (AdResp)response;
            if (adResp.rows == null || adResp.rows.isEmpty()) {
                if (listener != null) {
                    listener.onFailure(400, "ad rows empty");
                }
            } else {
                // Only the first row is used.
                banner.ad = adResp.rows.get(0);
                final String adid = banner.ad.id;
                final String title = banner.ad.title;
                final String intro = banner.ad.subtitle;
                final String href = banner.ad.url;
                // Read from the source settings with a default of 1; a value of 0 hides the tip in
                // the view.
                final int showAdTip = src.getInt("showAdTip", 1);
                String imgsrc = null;
                // Starts high so that the first material with a positive height always wins the
                // comparison.
                float diff = Integer.MAX_VALUE;
                AdMaterial ma = null;
                // Pick the material whose width/height ratio is closest to 1.5
                if (banner.ad.materials != null && !banner.ad.materials.isEmpty()) {
                    for (AdMaterial m: banner.ad.materials) {
                        // The first material is the fallback, so one is still chosen when no
                        // material has a positive height.
                        if (ma == null)
                            ma = m;
                        if (m.height > 0) {
                            // Example: 300x200 gives 1.5, distance 0; 640x100 gives 6.4, distance
                            // 4.9, so 300x200 wins. Because the test is strictly less, ties keep
                            // the earlier material.
                            float d = m.width * 1.0F / m.height - 1.5F;
                            if (Math.abs(d) < diff) {
                                diff = Math.abs(d);
                                ma = m;
                            }
                        }
                    }
                }
                if (ma != null) {
                    imgsrc = ma.url;
                }
                // Views must be changed on the main thread; the display report goes out right
                // after posting, before the view exists.
                activity.runOnUiThread(new BannerViewRunnable(this, showAdTip,imgsrc,title,intro,href));
                this.banner.api.report(this.context, this.src, adid, ReportType.display, null);
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode("Banner onResponse: ").append(e.getMessage()).toString());
            if (listener != null) {
                listener.onFailure(500, StringDecoder.decode("Exception: ").append(e.getClass().getSimpleName()).toString());
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("Banner onError: " + errorMsg);
        if (listener != null) {
            listener.onFailure(400, errorMsg);
        }
    }
}
