// Stand-in for the WindMill ad SDK rewarded video ad com.windmill.sdk.reward.WMRewardAd; written for the calls in
// com.fenridor.ad.impl.SigmobImp. loadAd succeeds for a non-empty placement once WindMillAd is started; show plays at
// once (play start, reward, play end, closed). Callbacks arrive on the main thread, as posts to its Looper. Loading
// and showing are in com.windmill.sdk.WMBaseAd.
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WMBaseAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMRewardAd extends WMBaseAd<WMRewardAdListener> {

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super("reward", request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadSuccess(WMRewardAdListener l, String placementId) {
        l.onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void loadError(WMRewardAdListener l, WindMillError error, String placementId) {
        l.onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void playError(WMRewardAdListener l, WindMillError error, String placementId) {
        l.onVideoAdPlayError(error, placementId);
    }

    @Override
    protected void play(WMRewardAdListener l, AdInfo info) {
        l.onVideoAdPlayStart(info);
        l.onVideoRewarded(info, new WMRewardInfo(true, request.getUserId(), request.getOptions()));
        l.onVideoAdPlayEnd(info);
        l.onVideoAdClosed(info);
    }
}
