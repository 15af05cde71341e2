/*
 * Base for ad server requests: get() runs the HTTP call on a shared cached thread pool and posts
 * the body to the main looper, where subclasses handle it in onResponse.
 */
package com.quavitra.ads.requests;

import android.os.Handler;
import android.os.Looper;

import com.cyvovik.update.HttpClientUtil;
import com.quavitra.ads.core.GAD;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The requests' shared part: a GET to the ad server off the main thread, answered on it.
 */
public abstract class AdRequest {
    private static final ExecutorService service = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so onResponse runs on the UI thread whichever pool thread did the
     * fetch.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends a GET for the path under GAD.server; onResponse gets the body, or null when the server
     * could not be reached.
     */
    protected final void get(String path) {
        // The URL is built on the calling thread, so changing GAD.server afterwards does not
        // affect a request already queued.
        final String url = GAD.server + path;
        service.execute(new Runnable() {
            @Override
            public void run() {
                final String body = HttpClientUtil.simpleHttpGet(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResponse(body);
                    }
                });
            }
        });
    }

    protected void onResponse(String body) {
    }

    public static String encode(String value) {
        try {
            // null encodes as the empty string, and an encoding failure also yields "", so callers
            // can concatenate without checks.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
