/*
 * Data of one ad source, with string extras parsed on demand.
 */
package com.quavitra.ads.models;

import java.util.Map;

/**
 * One ad source of a unit, as the ad server lists it.
 */
public class AdSrc {
    public String id;
    /**
     * Name of the union whose adapters show this source, such as "quavitra".
     */
    public String unionid;
    public Map<String, String> extras;

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key, null extras or text such as "abc" all fall back to defaultValue.
            return Integer.parseInt(extras.get(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
