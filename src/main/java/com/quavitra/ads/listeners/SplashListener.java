/*
 * Callbacks a splash adapter sends about display, click, close or failure.
 */
package com.quavitra.ads.listeners;

public interface SplashListener {
    void onShow();

    void onClick();

    void onClose();

    void onFailure(int code, String msg);
}
