/*
 * Adapter that tells whether its union's initialisation succeeded.
 */
package com.quavitra.ads.adapter;

public interface InitAdapter extends BaseAdapter {
    boolean isInitSuccess();
}
