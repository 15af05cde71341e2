/*
 * Source request for reward video units, sent with type=rewardvideo.
 */
package com.quavitra.ads.requests;

public class RewardVideoRequest extends SourcesRequest {
    public RewardVideoRequest() {
        super("rewardvideo");
    }
}
