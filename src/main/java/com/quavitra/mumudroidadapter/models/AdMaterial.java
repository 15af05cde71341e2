/*
 * One image of an ad with its width and height, 0 when omitted.
 */
package com.quavitra.mumudroidadapter.models;

public class AdMaterial {
    public String url;
    public int width;
    public int height;
}
