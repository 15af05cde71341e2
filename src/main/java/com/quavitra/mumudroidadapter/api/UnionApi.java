/*
 * Client for the union's ad API: appads asks for a source's ads and report sends display or click
 * events, both through one private get() that fetches on a shared pool thread and calls back on
 * that same thread, not the main one. Each instance has a destroyed flag checked after the fetch,
 * so destroy() suppresses later callbacks without stopping requests in flight. Ad lists are parsed
 * from a rows array into Ad and AdMaterial objects, while report answers come back as an AdResp
 * with null rows.
 */
package com.quavitra.mumudroidadapter.api;

import static com.quavitra.ads.requests.AdRequest.encode;

import android.content.Context;

import com.cyvovik.update.HttpClientUtil;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.mumudroidadapter.models.Ad;
import com.quavitra.mumudroidadapter.models.AdMaterial;
import com.quavitra.mumudroidadapter.models.AdResp;
import com.quavitra.mumudroidadapter.utils.InstallAppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The union's ad API. Callbacks come off the main thread, and none after destroy().
 */
public class UnionApi {
    /**
     * The union ad API's address: the stand-in server from stubs/server on this machine.
     */
    public static String baseUrl = "http://127.0.0.1:8765/union";

    private static final ExecutorService service = Executors.newCachedThreadPool();
    /**
     * volatile, so a destroy() made on the main thread is seen by the pool thread that checks it
     * after the HTTP call.
     */
    private volatile boolean destroyed = false;

    /**
     * Asks for the source's ads, telling which shopping apps are installed.
     */
    public void appads(Context context, AdSrc src, Callback callback) {
        // The installed-app text is read on the caller's thread before the request is queued.
        String apps = InstallAppUtil.getInstallApp(context);
        get(baseUrl + "/appads?srcid=" + encode(src.id) + "&apps=" + encode(apps), callback, true);
    }

    public void report(Context context, AdSrc src, Ad ad, ReportType type, Callback callback) {
        report(context, src, ad.id, type, callback);
    }

    public void report(Context context, AdSrc src, String adid, ReportType type, Callback callback) {
        get(baseUrl + "/report?srcid=" + encode(src.id) + "&adid=" + encode(adid) + "&type=" + type, callback, false);
    }

    public void destroy() {
        destroyed = true;
    }

    private void get(final String url, final Callback callback, final boolean ads) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                String body = HttpClientUtil.simpleHttpGet(url);
                // Checked only after the blocking GET, so a request still completes after
                // destroy() and only its callback is dropped; a null callback likewise discards
                // the result.
                if (destroyed || callback == null) {
                    return;
                }
                if (body == null) {
                    callback.onError("union api can't be reached: " + url);
                    return;
                }
                AdResp resp = new AdResp();
                try {
                    // Report calls pass ads as false, so their body is never parsed and any answer
                    // from the server counts as success.
                    if (ads) {
                        resp.rows = parseRows(new JSONObject(body).optJSONArray("rows"));
                    }
                } catch (Exception e) {
                    callback.onError("bad union api answer: " + e.getMessage());
                    return;
                }
                callback.onResponse(resp);
            }
        });
    }

    private static ArrayList<Ad> parseRows(JSONArray array) throws Exception {
        ArrayList<Ad> rows = new ArrayList<>();
        // A missing rows array gives an empty list, not an error; each row needs an id and each
        // material a url, otherwise getString throws and the whole answer is reported as bad.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = obj.getString("id");
            ad.title = obj.optString("title");
            ad.subtitle = obj.optString("subtitle");
            ad.url = obj.optString("url");
            ad.ad_tip = obj.optString("ad_tip");
            ad.price_desc = obj.optString("price_desc");
            ad.sales_desc = obj.optString("sales_desc");
            ad.open_url_by_package = obj.optString("open_url_by_package");
            ad.render_type = obj.optString("render_type");
            ad.materials = new ArrayList<>();
            JSONArray materials = obj.optJSONArray("materials");
            for (int j = 0; materials != null && j < materials.length(); j++) {
                JSONObject m = materials.getJSONObject(j);
                AdMaterial material = new AdMaterial();
                material.url = m.getString("url");
                // optInt leaves a missing width or height at 0.
                material.width = m.optInt("width");
                material.height = m.optInt("height");
                ad.materials.add(material);
            }
            rows.add(ad);
        }
        return rows;
    }
}
