// Shared part of the WindMill ad SDK stand-ins WMRewardAd and WMInterstitialAd (a stand-in helper, not a class of the
// SDK): loadAd succeeds for a non-empty placement once WindMillAd is started; show plays the loaded ad at once and uses
// it up. Callbacks arrive on the main thread, as posts to its Looper, through the hooks each kind of ad fills in.
package com.windmill.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class WMBaseAd<L> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adType;
    protected final WMBaseAdRequest request;
    protected L listener;
    private AdInfo loaded;
    private boolean destroyed;

    protected WMBaseAd(String adType, WMBaseAdRequest request) {
        this.adType = adType;
        this.request = request;
    }

    protected abstract void loadSuccess(L listener, String placementId);

    protected abstract void loadError(L listener, WindMillError error, String placementId);

    protected abstract void playError(L listener, WindMillError error, String placementId);

    /** Plays info through to its close. */
    protected abstract void play(L listener, AdInfo info);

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
                    failLoad(new WindMillError(WindMillError.ERROR_NOT_STARTED, "WindMillAd not started"), placementId);
                } else if (TextUtils.isEmpty(placementId)) {
                    failLoad(new WindMillError(WindMillError.ERROR_PLACEMENT_EMPTY, "placementId is empty"), placementId);
                } else {
                    loaded = new AdInfo(placementId, adType, appId, request.getUserId(), UUID.randomUUID().toString(),
                            WindMillAd.sharedAds().getPlacementPrice(placementId));
                    if (listener != null) {
                        loadSuccess(listener, placementId);
                    }
                }
            }
        });
    }

    private void failLoad(WindMillError error, String placementId) {
        if (listener != null) {
            loadError(listener, error, placementId);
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
                L l = listener;
                if (l == null) {
                    return;
                }
                if (info == null) {
                    playError(l, new WindMillError(WindMillError.ERROR_NOT_READY, "ad not ready"), placementId);
                    return;
                }
                play(l, info);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
        listener = null;
    }
}
