/*
 * Builder-style report call: set source id and type, then request() sends a GET whose answer is
 * ignored, since onResponse keeps the base's empty body.
 */
package com.quavitra.ads.requests;

import com.quavitra.ads.models.ReportType;

/**
 * Tells the ad server that a source's ad was displayed or clicked.
 */
public class ReportRequest extends AdRequest {
    private String srcid;
    private ReportType type;

    public ReportRequest setSrcid(String srcid) {
        this.srcid = srcid;
        return this;
    }

    public ReportRequest setType(ReportType type) {
        this.type = type;
        return this;
    }

    public void request() {
        get("/report?srcid=" + encode(srcid) + "&type=" + type);
    }
}
