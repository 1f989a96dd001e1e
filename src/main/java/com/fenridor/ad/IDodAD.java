package com.fenridor.ad;

import android.app.Activity;

import com.galrodex.juhe.sdk.UserExtraData;

/**
 * The ad plug-in as the juhe layer reaches it. Results go to FenriDor.onResult: 35 reward,
 * 31 error, 32 closed.
 */
public interface IDodAD {

    /**
     * FenriDor.init creates the plug-in by class name and calls this only when AdAppId is not
     * empty.
     */
    void Init(Activity context, String adID);

    void LoadAdReadyEvent(String param);

    /**
     * @param param the ad JSON: CodeId (required), InterstitialCodeId, UserID, Extra and the role
     */
    void ShowVideoAD(String param);

    /**
     * @param rewardIds       rewarded placement ids (JSON array)
     * @param interstitialIds interstitial placement ids (JSON array)
     */
    void PrepareGameLoadAd(String rewardIds, String interstitialIds, UserExtraData userExtraData);

    /**
     * FenriDor drops its reference after this call.
     */
    void onDestroy();

    void onResume();

    void onPause();
}
