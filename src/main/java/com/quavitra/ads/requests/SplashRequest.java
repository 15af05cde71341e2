/*
 * Source request for splash units, sent with type=splash.
 */
package com.quavitra.ads.requests;

public class SplashRequest extends SourcesRequest {
    public SplashRequest() {
        super("splash");
    }
}
