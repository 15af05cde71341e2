/*
 * Static SDK registry holding the ad server address and adapter prototypes, searched by capability
 * and union name. Splash and reward video lookups return a new adapter made by the matched
 * prototype, while the init lookup returns the prototype itself.
 */
package com.quavitra.ads.core;

import com.quavitra.ads.adapter.BaseAdapter;
import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.RewardVideoAdapter;
import com.quavitra.ads.adapter.SplashAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's settings and the adapters registered for each union.
 */
public final class GAD {
    /**
     * The ad server's address, set by the app before the first request.
     */
    public static String server;

    /**
     * Copy-on-write, so lookups can iterate while another thread registers.
     */
    private static final List<BaseAdapter> adapters = new CopyOnWriteArrayList<>();

    /**
     * Registers adapter prototypes; each serves the kinds of ad it implements for its union, the
     * latest registered first.
     */
    public static void register(BaseAdapter... prototypes) {
        for (BaseAdapter adapter : prototypes) {
            // Inserting at index 0 makes the later registration win: registering A and then B for
            // the same union and kind makes find return B.
            adapters.add(0, adapter);
        }
    }

    private static <T extends BaseAdapter> T find(Class<T> type, String unionid) {
        for (BaseAdapter adapter : adapters) {
            // The enum constant's name must equal unionid exactly, so "quavitra" matches and
            // "Quavitra" does not; with no match the lookup returns null.
            if (type.isInstance(adapter) && adapter.getUnion().id.name().equals(unionid)) {
                return type.cast(adapter);
            }
        }
        return null;
    }

    public static InitAdapter getInitAdapter(String unionid) {
        return find(InitAdapter.class, unionid);
    }

    public static SplashAdapter getSplashAdapter(String unionid) {
        SplashAdapter prototype = find(SplashAdapter.class, unionid);
        return prototype == null ? null : prototype.<SplashAdapter>createAdapter();
    }

    public static RewardVideoAdapter getRewardVideoAdapter(String unionid) {
        RewardVideoAdapter prototype = find(RewardVideoAdapter.class, unionid);
        return prototype == null ? null : prototype.<RewardVideoAdapter>createAdapter();
    }
}
