// Stand-in for the WindMill ad SDK interstitial ad com.windmill.sdk.interstitial.WMInterstitialAd; written for the
// calls in com.fenridor.ad.impl.SigmobImp. loadAd succeeds for a non-empty placement once WindMillAd is started; show
// plays at once (play start, play end, closed). Callbacks arrive on the main thread, as posts to its Looper. Loading
// and showing are in com.windmill.sdk.WMBaseAd.
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WMBaseAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMInterstitialAd extends WMBaseAd<WMInterstitialAdListener> {

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super("interstitial", request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loadSuccess(WMInterstitialAdListener l, String placementId) {
        l.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void loadError(WMInterstitialAdListener l, WindMillError error, String placementId) {
        l.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void playError(WMInterstitialAdListener l, WindMillError error, String placementId) {
        l.onInterstitialAdPlayError(error, placementId);
    }

    @Override
    protected void play(WMInterstitialAdListener l, AdInfo info) {
        l.onInterstitialAdPlayStart(info);
        l.onInterstitialAdPlayEnd(info);
        l.onInterstitialAdClosed(info);
    }
}
