/*
 * Known union ids; GAD matches their names against AdSrc.unionid.
 */
package com.quavitra.ads.models;

public enum UnionID {
    quavitra
}
