/*
 * Reward video lifecycle callbacks, from load through reward and close, or failure.
 */
package com.quavitra.ads.listeners;

public interface RewardVideoListener {
    void onLoad();

    void onShow();

    void onClick();

    void onReward(boolean verify, String transId, int reward);

    void onClose();

    void onFailure(int code, String msg);
}
