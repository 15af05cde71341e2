/*
 * Shows banners from the quavitra network: showBanner stores the target container and asks
 * UnionApi for ads, passing the answer to a BannerAdCallback that builds and attaches the view.
 * destroyBanner empties that container and releases the API. Each instance holds one container,
 * one UnionApi and the last ad received.
 */
package com.quavitra.mumudroidadapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.quavitra.ads.adapter.BannerAdapter;
import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;
import com.quavitra.mumudroidadapter.api.UnionApi;
import com.quavitra.mumudroidadapter.models.Ad;

public class Banner implements BannerAdapter{
    public ViewGroup container;
    public UnionApi api = new UnionApi();
    /**
     * Set by BannerAdCallback when a response arrives, and read by the view and click handlers.
     */
    public Ad ad;

    /**
     * Shared instance; createAdapter returns a separate new Banner each time.
     */
    public static final Banner INSTANCE = new Banner();

    @Override
    public <T extends BaseAdapter> T createAdapter() {
        return (T) new Banner();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }


    @Override
    public void showBanner(final Activity activity, final AdSrc src, final ViewGroup container, final BannerListener listener) {
        this.container = container;
        // The application context goes to the API and view code, while the activity is kept for
        // posting UI work.
        final Context context = activity.getApplicationContext();
        api.appads(context, src,
                new BannerAdCallback(this, src, activity, context, listener, container));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void destroyBanner() {
        if (container != null) {
            container.removeAllViews();
        }
        api.destroy();
    }



}
