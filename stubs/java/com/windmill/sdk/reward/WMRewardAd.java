// Stand-in for the WindMill ad SDK rewarded video ad com.windmill.sdk.reward.WMRewardAd; written for the calls in
// com.fenridor.ad.impl.SigmobImp. loadAd succeeds for a non-empty placement once WindMillAd is started; show plays at
// once (play start, reward, play end, closed). Callbacks arrive on the main thread, as posts to its Looper.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class WMRewardAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private AdInfo loaded;
    private boolean destroyed;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String placementId = request == null ? null : request.getPlacementId();
        final String appId = WindMillAd.sharedAds().getAppId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (appId == null) {
                    loadError(new WindMillError(WindMillError.ERROR_NOT_STARTED, "WindMillAd not started"), placementId);
                } else if (TextUtils.isEmpty(placementId)) {
                    loadError(new WindMillError(WindMillError.ERROR_PLACEMENT_EMPTY, "placementId is empty"), placementId);
                } else {
                    loaded = new AdInfo(placementId, "reward", appId, request.getUserId(), UUID.randomUUID().toString(),
                            WindMillAd.sharedAds().getPlacementPrice(placementId));
                    if (listener != null) {
                        listener.onVideoAdLoadSuccess(placementId);
                    }
                }
            }
        });
    }

    private void loadError(WindMillError error, String placementId) {
        if (listener != null) {
            listener.onVideoAdLoadError(error, placementId);
        }
    }

    public boolean isReady() {
        return !destroyed && loaded != null;
    }

    /** The loaded ad that show would play, as a list (empty when none); its toString is a JSON array. */
    public List<AdInfo> checkValidAdCaches() {
        List<AdInfo> caches = new ArrayList<>();
        if (isReady()) {
            caches.add(loaded);
        }
        return caches;
    }

    /** Plays the loaded ad at once and uses it up; without one, reports a play error. */
    public void show(Activity activity, HashMap<String, String> options) {
        final AdInfo info = isReady() && activity != null ? loaded : null;
        loaded = null;
        final String placementId = request == null ? null : request.getPlacementId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                WMRewardAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (info == null) {
                    l.onVideoAdPlayError(new WindMillError(WindMillError.ERROR_NOT_READY, "ad not ready"), placementId);
                    return;
                }
                l.onVideoAdPlayStart(info);
                l.onVideoRewarded(info, new WMRewardInfo(true, request.getUserId(), request.getOptions()));
                l.onVideoAdPlayEnd(info);
                l.onVideoAdClosed(info);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
        listener = null;
    }
}
