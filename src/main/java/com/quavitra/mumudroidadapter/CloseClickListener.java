/*
 * Handles the close button: it empties the banner container, which removes the ad view, then tells
 * the listener onClose.
 */
package com.quavitra.mumudroidadapter;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

    public final BannerViewRunnable viewRunnable;

    public CloseClickListener(BannerViewRunnable viewRunnable) {
        this.viewRunnable = viewRunnable;
    }

    @Override
    public void onClick(View v) {
        this.viewRunnable.adCallback.container.removeAllViews();
        if (this.viewRunnable.adCallback.listener != null) {
            this.viewRunnable.adCallback.listener.onClose();
        }

    }
}
