/*
 * Result of a sources request; isCache marks a list replayed from the last success.
 */
package com.quavitra.ads.requests.callbacks;

import com.quavitra.ads.models.AdSrc;

import java.util.List;

public interface RequestCallback {
    void onSuccess(List<AdSrc> list, boolean isCache);

    void onFail(int code, String msg);
}
