/*
 * Keeps the default WebChromeClient handling and logs each load-progress change and each received
 * page title through BannerAdListener.printDebug.
 */
package cn.seltelor.widgets;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import handlers.BannerAdListener;

/**
 * 输出WebView加载进度和标题日志
 */
public final class WebChromeLogger extends WebChromeClient {

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100 as the page loads.
        BannerAdListener.printDebug("onProgressChanged newProgress = " + newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BannerAdListener.printDebug("onReceivedTitle title = " + title);
    }
}
