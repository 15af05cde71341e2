/*
 * Handles a click on the ad view: it opens the ad's URL with an ACTION_VIEW intent, limited to the
 * ad's package when one is named, then notifies the listener and reports the click.
 */
package com.quavitra.mumudroidadapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.utils.Log;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final BannerViewRunnable viewRunnable;

    public OpenUrlClickListener(BannerViewRunnable viewRunnable) {
        this.viewRunnable = viewRunnable;
    }

    @Override
    public void onClick(View v) {
        try {
            Uri uri = Uri.parse(viewRunnable.url);
            Intent intentView = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(viewRunnable.adCallback.banner.ad.open_url_by_package)) {
                intentView.setPackage(viewRunnable.adCallback.banner.ad.open_url_by_package);
            }
            // Required because startActivity is called on the application context rather than an
            // activity.
            intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewRunnable.adCallback.context.startActivity(intentView);
        } catch (Exception e) {
            // A failed launch, for example when no app handles the URL, is only logged; the click
            // is still forwarded and reported.
            Log.e(StringDecoder.decode("广告跳转异常:").append(e.getMessage()).toString());
        }

        if (viewRunnable.adCallback.listener != null) {
            viewRunnable.adCallback.listener.onClick();
        }

        // The click report passes the whole ad object, whereas the display report passes only its
        // id.
        viewRunnable.adCallback.banner.api.report(viewRunnable.adCallback.context, viewRunnable.adCallback.src, viewRunnable.adCallback.banner.ad, ReportType.click, null);
    }
}
