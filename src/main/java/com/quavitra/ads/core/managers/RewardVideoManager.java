/*
 * Fetches the ad sources for a reward video unit and loads the first one through the adapter
 * registered for its network. It moves on to later sources when a network is not initialised, has
 * no adapter, fails to load or throws. loadRewardVideo starts the request, loadFromList tries the
 * head of the list, and loadNext drops the head and calls loadFromList again with the rest. The
 * fields hold the state of the current attempt, and adapter events are relayed to the caller's
 * listener, with clicks and displays also reported to the server.
 */
package com.quavitra.ads.core.managers;

import android.app.Activity;

import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.RewardVideoAdapter;
import com.quavitra.ads.core.GAD;
import com.quavitra.ads.listeners.RewardVideoListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.ReportType;
import com.quavitra.ads.requests.ReportRequest;
import com.quavitra.ads.requests.RewardVideoRequest;
import com.quavitra.ads.requests.callbacks.RequestCallback;
import com.quavitra.ads.utils.Log;

import java.util.List;
import java.util.Map;

public class RewardVideoManager {
    /**
     * The adapter last handed a load call, which isReady, showRewardVideo and destroyRewardVideo
     * act on; it is not cleared when a later source is skipped before an adapter is chosen.
     */
    public RewardVideoAdapter adapter;
    /**
     * Remaining sources, head first; each loadNext replaces it with a subList view one shorter,
     * e.g. [A, B, C] becomes [B, C].
     */
    public List<AdSrc> adSrcs;
    /**
     * Read by loadFromList and the adapter callbacks when they run, so a newer loadRewardVideo
     * call redirects events from an older load.
     */
    public RewardVideoListener listener;

    public void loadRewardVideo(final Activity activity, final String unitid, final RewardVideoListener listener) {
        loadRewardVideo(activity, unitid, null, listener);
    }

    /**
     * The request result arrives asynchronously; its callback reports through the listener
     * parameter, not the field.
     */
    public void loadRewardVideo(final Activity activity, final String unitid, final Map<String,String> extras, final RewardVideoListener listener) {
        this.listener = listener;
        new RewardVideoRequest().setUnitid(unitid).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(List<AdSrc> list, boolean isCache) {
                Log.i("RewardVideoRequest onSuccess: isCache = " + isCache);
                // A null or empty list ends the attempt with code 400 and nothing is loaded.
                if (list == null || list.isEmpty()) {
                    Log.e("RewardVideoRequest onSuccess: list is null");
                    if (listener != null) {
                        listener.onFailure(400, "RewardVideoRequest onSuccess: list is null");
                    }
                    return;
                }
                Log.i("RewardVideoRequest onSuccess list size = " +list.size() );
                // The same map is set on every source so that adapters can read per-call settings
                // from their AdSrc.
                if(extras != null)
                    for (AdSrc model : list) {
                        model.extras = extras;
                    }
                loadFromList(activity, list);
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e("RewardVideoRequest onFail: code = " + code + ",msg = " + msg);
                if (listener != null) {
                    listener.onFailure(code, msg);
                }
            }
        }).request();
    }

    // Drops the current source and tries the next one in the list
    public final void loadNext(Activity activity) {
        // Needs at least two entries; with one left this does nothing, so callers that must report
        // exhaustion do so themselves. Destroying first releases the failed source's adapter.
        if (adSrcs != null && adSrcs.size() > 1) {
            destroyRewardVideo();
            loadFromList(activity, adSrcs.subList(1, adSrcs.size()));
        }
    }

    /**
     * Only the head is tried, and each skip goes through loadNext back into this method, so a list
     * of n unusable sources ends after n calls with a 400 "reward video list no more". A null or
     * empty list does nothing and reports nothing.
     */
    public final void loadFromList(final Activity activity, List<AdSrc> list) {
        adSrcs = list;
        if (adSrcs != null) {
            try {
                if (adSrcs.size() > 0) {
                    final AdSrc src = adSrcs.get(0);
                    InitAdapter init = GAD.getInitAdapter(src.unionid);
                    if (init == null || !init.isInitSuccess()) {
                        Log.e("loadRewardVideo " + src.unionid + " InitAdapter is null or isInitSuccess is false, loadRewardVideoNext");
                        if (adSrcs.size() > 1) {
                            loadNext(activity);
                        } else if (listener != null) {
                            listener.onFailure(400, "reward video list no more");
                        }
                    } else {
                        // Init and reward video adapters are looked up separately by the same
                        // unionid, so an initialised network can still be skipped.
                        RewardVideoAdapter rewardVideoAdapter = GAD.getRewardVideoAdapter(src.unionid);
                        if (rewardVideoAdapter == null) {
                            Log.e("loadRewardVideo " + src.unionid + " RewardVideoAdapter is null, loadRewardVideoNext");
                            if (adSrcs.size() > 1) {
                                loadNext(activity);
                            } else if (listener != null) {
                                listener.onFailure(400, "reward video list no more");
                            }
                        } else {
                            // Assigned before loading so that isReady and showRewardVideo act on
                            // this source.
                            adapter = rewardVideoAdapter;
                            adapter.loadRewardVideo(activity, src, new RewardVideoListener() {
                                // A click or display sends a report for this source id before the
                                // caller hears of it.
                                @Override
                                public void onClick() {
                                    Log.i("loadRewardVideo onClick");
                                    (new ReportRequest()).setSrcid(src.id).setType(ReportType.click).request();
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                }

                                @Override
                                public void onClose() {
                                    Log.i("loadRewardVideo onClose");
                                    if (listener != null) {
                                        listener.onClose();
                                    }
                                }

                                @Override
                                public void onShow() {
                                    Log.i("loadRewardVideo onShow");
                                    (new ReportRequest()).setSrcid(src.id).setType(ReportType.display).request();
                                    if (listener != null) {
                                        listener.onShow();
                                    }
                                }

                                // Starts the next source and still reports this failure, so the
                                // listener may later get onLoad from another source; on the last
                                // source this is the only report.
                                @Override
                                public void onFailure(int code, String msg) {
                                    Log.e("loadRewardVideo onFailure " + code + ", " + msg);
                                    loadNext(activity);
                                    if (listener != null) {
                                        listener.onFailure(code, msg);
                                    }
                                }

                                @Override
                                public void onReward(boolean verify, String transId, int reward) {
                                    Log.i("loadRewardVideo onReward: " + verify + ", " + transId+", "+reward);
                                    if (listener != null) {
                                        listener.onReward(verify, transId, reward);
                                    }
                                }

                                @Override
                                public void onLoad() {
                                    Log.i("loadRewardVideo onLoad");
                                    if (listener != null) {
                                        listener.onLoad();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Treated like a load failure: the next source is tried and the caller gets code
                // 500 with the exception's class name.
                Log.e("loadRewardVideo Exception:" + e.getMessage());
                loadNext(activity);
                if (listener != null) {
                    listener.onFailure(500, "loadRewardVideo Exception: " + e.getClass().getSimpleName());
                }
            }
        }
    }

    /**
     * False until an adapter has been chosen; after that, the adapter's own answer decides.
     */
    public boolean isReady() {
        return adapter != null && adapter.isReady();
    }

    /**
     * When not ready this only logs, and the listener hears nothing.
     */
    public void showRewardVideo(Activity activity) {
        if (isReady()) {
            adapter.showRewardVideo(activity);
        } else {
            Log.e("RewardVideoManager showRewardVideo is not ready");
        }
    }

    public void destroyRewardVideo() {
        if (adapter != null) {
            adapter.destroyRewardVideo();
        }
    }
}
