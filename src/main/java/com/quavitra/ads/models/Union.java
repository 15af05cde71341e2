package com.quavitra.ads.models;

/**
 * Wrapper naming the union an adapter belongs to.
 */
public class Union {
    public final UnionID id;

    public Union(UnionID id) {
        this.id = id;
    }
}
