/*
 * Fetches a unit's ad source list: setUnitid and setCallback must come before request(), and the
 * answer is parsed into AdSrc objects on the main thread. Each successful list is stored per unit
 * in a process-wide map and replayed with isCache true when the server cannot be reached.
 */
package com.quavitra.ads.requests;

import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.requests.callbacks.RequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches a unit's ordered ad sources. The last list of each unit is kept and answered, with
 * isCache true, while the server can't be reached.
 */
public abstract class SourcesRequest extends AdRequest {
    /**
     * Keyed by unit id alone and shared by every subclass and instance.
     */
    private static final Map<String, List<AdSrc>> kept = new ConcurrentHashMap<>();
    private final String type;
    private String unitid;
    private RequestCallback callback;

    protected SourcesRequest(String type) {
        this.type = type;
    }

    public SourcesRequest setUnitid(String unitid) {
        this.unitid = unitid;
        return this;
    }

    public SourcesRequest setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        get("/unit/" + encode(unitid) + "?type=" + type);
    }

    @Override
    protected void onResponse(String body) {
        // A null body means the GET failed; the kept list is copied before handing over, so the
        // callback cannot change the stored one.
        if (body == null) {
            List<AdSrc> last = kept.get(unitid);
            if (last != null) {
                callback.onSuccess(new ArrayList<>(last), true);
            } else {
                callback.onFail(500, "ad server can't be reached");
            }
            return;
        }
        List<AdSrc> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                AdSrc src = new AdSrc();
                // id and unionid are required, since getString throws when they are missing, while
                // extras is optional; any parse error fails the whole answer and leaves the kept
                // list as it was.
                src.id = obj.getString("id");
                src.unionid = obj.getString("unionid");
                src.extras = new HashMap<>();
                JSONObject extras = obj.optJSONObject("extras");
                if (extras != null) {
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // getString turns values into text, so {"count": 3} is stored as "3" and
                        // AdSrc.getInt later reads 3.
                        src.extras.put(key, extras.getString(key));
                    }
                }
                list.add(src);
            }
        } catch (Exception e) {
            callback.onFail(500, "bad ad sources: " + e.getMessage());
            return;
        }
        kept.put(unitid, list);
        callback.onSuccess(new ArrayList<>(list), false);
    }
}
