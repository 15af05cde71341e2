/*
 * Root adapter contract: each adapter names its union and can create fresh instances of itself.
 */
package com.quavitra.ads.adapter;

import com.quavitra.ads.models.Union;

/**
 * An ad union's adapter. The instance registered with GAD is a prototype that hands out fresh ones.
 */
public interface BaseAdapter {
    <T extends BaseAdapter> T createAdapter();

    Union getUnion();
}
