/*
 * One union ad as parsed from the API, with its images and display texts.
 */
package com.quavitra.mumudroidadapter.models;

import java.util.List;

public class Ad {
    public String id;
    public String title;
    public String subtitle;
    public String url;
    public List<AdMaterial> materials;
    public String ad_tip;
    public String price_desc;
    public String sales_desc;
    public String open_url_by_package;
    public String render_type;

    /**
     * The render type named by render_type, or null for one that has no special layout.
     */
    public RenderType getRenderType() {
        // Case-insensitive match on the enum name, so "cps" and "CPS" both give CPS, while a null
        // or unknown render_type gives null.
        for (RenderType type : RenderType.values()) {
            if (type.name().equalsIgnoreCase(render_type)) {
                return type;
            }
        }
        return null;
    }
}
