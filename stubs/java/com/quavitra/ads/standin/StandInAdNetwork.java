package com.quavitra.ads.standin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitra.ads.adapter.InitAdapter;
import com.quavitra.ads.adapter.RewardVideoAdapter;
import com.quavitra.ads.adapter.SplashAdapter;
import com.quavitra.ads.listeners.RewardVideoListener;
import com.quavitra.ads.listeners.SplashListener;
import com.quavitra.ads.models.AdSrc;
import com.quavitra.ads.models.Union;
import com.quavitra.ads.models.UnionID;

/**
 * Stand-in for the ad network SDK that renders splash and reward-video ads for union quavitra; this
 * project does not hold that SDK. A splash is a solid placeholder view with a word on it; a reward
 * video plays at once when shown and rewards the amount in the source's extra "reward". A source
 * whose extra "fail" is 1 fails to show or load, so the waterfall moves on.
 */
public class StandInAdNetwork implements InitAdapter, SplashAdapter, RewardVideoAdapter {
    private View splashView;
    private AdSrc rewardSrc;
    private RewardVideoListener rewardListener;

    @Override
    public <T extends com.quavitra.ads.adapter.BaseAdapter> T createAdapter() {
        return (T) new StandInAdNetwork();
    }

    @Override
    public Union getUnion() {
        return new Union(UnionID.quavitra);
    }

    @Override
    public boolean isInitSuccess() {
        return true;
    }

    @Override
    public void showSplash(Activity activity, AdSrc src, ViewGroup container, final SplashListener listener) {
        if (src.getInt("fail", 0) == 1) {
            listener.onFailure(501, "stand-in splash failed for " + src.id);
            return;
        }
        TextView view = new TextView(activity);
        view.setText("广告 " + src.id);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 121, 107));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView = view;
        listener.onShow();
    }

    @Override
    public void destroySplash() {
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }

    @Override
    public void loadRewardVideo(Activity activity, AdSrc src, RewardVideoListener listener) {
        if (src.getInt("fail", 0) == 1) {
            listener.onFailure(502, "stand-in reward video failed for " + src.id);
            return;
        }
        rewardSrc = src;
        rewardListener = listener;
        listener.onLoad();
    }

    @Override
    public boolean isReady() {
        return rewardListener != null;
    }

    @Override
    public void showRewardVideo(Activity activity) {
        RewardVideoListener listener = rewardListener;
        rewardListener = null;
        listener.onShow();
        listener.onReward(true, rewardSrc.id, rewardSrc.getInt("reward", 1));
        listener.onClose();
    }

    @Override
    public void destroyRewardVideo() {
        rewardListener = null;
    }
}
