/*
 * Banner contract: show the source's banner in a container, reporting to the listener, then
 * destroy it.
 */
package com.quavitra.ads.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavitra.ads.listeners.BannerListener;
import com.quavitra.ads.models.AdSrc;

public interface BannerAdapter extends BaseAdapter {
    void showBanner(Activity activity, AdSrc src, ViewGroup container, BannerListener listener);

    void destroyBanner();
}
