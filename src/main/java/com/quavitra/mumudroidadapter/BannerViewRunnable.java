/*
 * Builds the banner on the UI thread from the inflated 320x60 layout. It finds child views by tag,
 * fills the tip, the CPS price and sales lines, the image, title and subtitle, then wires the
 * click and close handlers and puts the ad view into the callback's container. The listener gets
 * onShow once the view is attached, or a 400 failure if any step throws. Ad fields come from the
 * Banner's stored ad, while the texts, link and image come from the constructor.
 */
package com.quavitra.mumudroidadapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavitra.ads.utils.Log;
import com.quavitra.mumudroidadapter.models.RenderType;

public final class BannerViewRunnable implements Runnable {
    public final BannerAdCallback adCallback;
    public final int showAdTip;
    public final String imageUrl;
    public final String title;
    public final String subtitle;
    public final String url;

    public BannerViewRunnable(BannerAdCallback adCallback, int showAdTip, String imageUrl, String title, String subtitle, String url) {
        this.adCallback = adCallback;
        this.showAdTip = showAdTip;
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            // Inflated without a parent; only the child tagged adView goes into the container.
            View view = LayoutInflater.from(adCallback.context).inflate(R.layout.layout_quavitra_banner_320x60, null);
            // Lookups are by tag, so a layout missing a tag yields null and the first use of it
            // throws into the catch.
            View adView = view.findViewWithTag("adView");
            ImageView adpic = adView.findViewWithTag("adpic");
            TextView adtitle = adView.findViewWithTag("title");
            TextView adintro = adView.findViewWithTag("intro");
            ImageView close = adView.findViewWithTag("close");
            TextView adtip = adView.findViewWithTag("adtip");
            // A value of 0 hides the tip but keeps its space; any other value keeps the layout
            // text unless the ad supplies its own.
            if (showAdTip == 0) {
                adtip.setVisibility(View.INVISIBLE);
            } else {
                if (!TextUtils.isEmpty(adCallback.banner.ad.ad_tip)) {
                    adtip.setText(adCallback.banner.ad.ad_tip);
                }
            }

            // The price and sales lines are made visible only for CPS ads that carry text for
            // them.
            if (adCallback.banner.ad.getRenderType() == RenderType.CPS) {
                TextView priceDesc = adView.findViewWithTag("price_desc");
                TextView salesDesc = adView.findViewWithTag("sales_desc");
                if (!TextUtils.isEmpty(adCallback.banner.ad.price_desc)) {
                    priceDesc.setVisibility(View.VISIBLE);
                    priceDesc.setText(adCallback.banner.ad.price_desc);
                }
                if (!TextUtils.isEmpty(adCallback.banner.ad.sales_desc)) {
                    salesDesc.setVisibility(View.VISIBLE);
                    salesDesc.setText(adCallback.banner.ad.sales_desc);
                }
            }

            // Without an image URL the picture stays as laid out; Glide loads the image
            // asynchronously.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(adCallback.context).load(imageUrl).into(adpic);
            }

            adtitle.setText(title);
            adintro.setText(subtitle);
            adView.setOnClickListener(new OpenUrlClickListener(this));
            close.setOnClickListener(new CloseClickListener(this));
            // Clearing the container first makes a new banner replace an earlier one instead of
            // stacking on it.
            adCallback.container.removeAllViews();
            // adView still belongs to the inflated root, and a view that has a parent cannot be
            // added to another ViewGroup.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            adCallback.container.addView(adView);
            if (adCallback.listener != null) {
                adCallback.listener.onShow();
            }
        } catch (Exception e) {
            Log.e(StringDecoder.decode("Banner UI展示异常：").append(e.getMessage()).toString());
            if (adCallback.listener != null) {
                adCallback.listener.onFailure(400, "Banner UI展示异常");
            }
        }

    }
}
