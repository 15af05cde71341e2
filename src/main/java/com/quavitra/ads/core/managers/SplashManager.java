/*
 * Fetches the sources for a splash unit and shows the first one into the given container through
 * the splash adapter registered for its network. It moves on to the next source when the network
 * is not initialised or has no splash adapter. showSplash starts the request, showFromList tries
 * the head of the list, and showNext calls showFromList again with the tail, reporting a 400
 * "splash list no more" once only one source is left. Unlike the reward video flow, an adapter
 * failure or a thrown exception ends the attempt without trying another source.
 */
package com.quavitra.ads.core.managers;

import android.app.Activity;
import android.view.ViewGroup;

import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.ReportRequest;
import com.quavitra.ads.requests.SplashRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;

public class SplashManager {
    /**
     * Set on each showSplash call and read by showNext and the adapter callbacks at the time they
     * run.
     */
    public SplashListener listener;
    public SplashAdapter adapter;
    public List<AdSrc> adSrcs;

    /**
     * The request callback reports through the listener parameter; the list is passed on whole, so
     * its head is shown first.
     */
    public void showSplash(final Activity activity, final ViewGroup container, final String unitid, final SplashListener listener) {
        this.listener = listener;
        (new SplashRequest()).setUnitid(unitid).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(List<AdSrc> list, boolean isCache) {
                Log.e("SplashRequest onSuccess: isCache = " + isCache);
                if (list != null && list.size() > 0) {
                    showFromList(activity, container, list);
                } else {
                    Log.e("SplashRequest onSuccess: list is null");
                    if (listener != null) {
                        listener.onFailure(400, "SplashRequest onSuccess: list is null");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("SplashRequest onFail: code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }
        }).request();
    }

    // Drops the current source and tries the next one; reports failure when none is left
    public final void showNext(Activity activity, ViewGroup container) {
        // Example: with [A, B], skipping A shows B from the view [B]; if B is skipped too, the
        // size is 1 and the listener gets the 400 failure. Destroying first clears the previous
        // adapter's splash before another adapter uses the container.
        if (adSrcs != null && adSrcs.size() > 1) {
            destroySplash();
            showFromList(activity, container, adSrcs.subList(1, adSrcs.size()));
        } else if(listener != null) {
            listener.onFailure(400, "splash list no more");
        }
    }

    /**
     * Only the head is tried; a null or empty list does nothing and reports nothing.
     */
    public final void showFromList(final Activity activity, final ViewGroup container, List<AdSrc> list) {
        adSrcs = list;
        if (adSrcs != null) {
            try {
                if (adSrcs.size() > 0) {
                    final AdSrc src = adSrcs.get(0);
                    InitAdapter init = GAD.getInitAdapter(src.unionid);
                    if (init == null || !init.isInitSuccess()) {
                        Log.e("showSplash " + src.unionid + " InitAdapter is null or isInitSuccess is false, showSplashNext");
                        showNext(activity, container);
                    } else {
                        // Looked up by the same unionid as the init adapter, so an initialised
                        // network may still be skipped for lacking a splash adapter.
                        SplashAdapter splashAdapter = GAD.getSplashAdapter(src.unionid);
                        if (splashAdapter == null) {
                            Log.e("showSplash " + src.unionid + " SplashAdapter is null, showSplashNext");
                            showNext(activity, container);
                        } else {
                            // Kept so that destroySplash and showNext can release this source's
                            // splash.
                            adapter = splashAdapter;
                            adapter.showSplash(activity, src, container, new SplashListener() {
                                // Here the caller hears of a click or display before the report
                                // request is sent.
                                @Override
                                public void onClick() {
                                    Log.i("Splash onClick");
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                    (new ReportRequest()).setSrcid(src.id).setType(ReportType.click).request();
                                }

                                @Override
                                public void onClose() {
                                    Log.i("Splash onClose");
                                    if (listener != null) {
                                        listener.onClose();
                                    }

                                }

                                @Override
                                public void onShow() {
                                    Log.i("Splash onShow");
                                    if (listener != null) {
                                        listener.onShow();
                                    }
                                    (new ReportRequest()).setSrcid(src.id).setType(ReportType.display).request();
                                }

                                // The failure is only forwarded; no later source is tried.
                                @Override
                                public void onFailure(int code, String msg) {
                                    Log.e("Splash onFailure " + code + ", " + msg);
                                    if (listener == null) {
                                        return;
                                    }
                                    listener.onFailure(code, msg);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // The attempt ends with code 500 and the exception's class name; later sources are
                // not tried.
                Log.e("showSplash Exception:" + e.getMessage());
                if (listener != null) {
                    listener.onFailure(500, "showSplash Exception:" + e.getClass().getSimpleName());
                }
            }
        }
    }

    public void destroySplash() {
        if (adapter != null) {
            adapter.destroySplash();
        }
    }
}
