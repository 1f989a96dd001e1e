/*
 * Connects a game to the WindMill ad SDK for rewarded-video and interstitial ads, and reports
 * outcomes back through FenriDor.getInstance().onResult. Init starts the SDK on the UI thread and
 * reads a manifest flag. PrepareGameLoadAd then preloads up to three rewarded and three
 * interstitial placements into fixed slots and records the placement ids in their given order.
 * ShowVideoAD maps the requested ids onto those slots, shows a ready ad (the one with the higher
 * eCPM when both kinds are ready), and otherwise falls back to loadAd, which loads a fresh
 * rewarded ad and shows it once it loads. Listener events that matter to the game go through
 * NotifyGame, and the shared isNeedLoadAd flag decides how load failures are reported.
 */
package com.fenridor.ad.impl;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.UserExtraData;
import com.fenridor.ad.IDodAD;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xh.ad.XHADMethod;

/**
 * Holds three parallel sets of state: numbered ad slots, the ordered id lists that give each slot
 * its position, and request-wide flags that the SDK callbacks read when they fire. Init must run
 * before the other entry points because mContext is set there and every ad object is built with
 * it.
 */
public class SigmobImp implements IDodAD {

    private static final String TAG = "SigmobImp";
    /**
     * Activity passed to Init. It is used to post work to the UI thread, to build every ad object
     * and as the host for show(), so it must be set before ShowVideoAD or PrepareGameLoadAd run.
     */
    private Activity mContext;
    /**
     * Set inside Init's UI-thread runnable from the manifest meta-data. When true, each play-start
     * callback also hands the role JSON and the AdInfo text to XHADMethod.
     */
    private boolean m_haveXHAD = false;
    private String mCallbackGoName;
    private String adAppID;

    /**
     * Internal result codes passed to NotifyGame. Only 0, -1, -2, -3 and -6 are turned into game
     * results; -4 and -5 are only logged.
     */
    private static final int PlayVideoAdSuccess = 0;
    private static final int HaveLoadedAdError = -1;
    private static final int BuildAdSlotInfoErr = -2;
    private static final int PlayVideoError = -3;
    private static final int PrepareLoadedAdError = -4;
    private static final int PlayVideoAdStart = -5;
    private static final int PlayVideoAdClickClose = -6;
    /**
     * True only after ShowVideoAD has fallen back to loadAd. ShowVideoAD and PrepareGameLoadAd
     * reset it to false. Every load-error listener reads it when the error arrives: if it is true
     * the error is reported as HaveLoadedAdError (game code 31), and if it is false it is reported
     * as PrepareLoadedAdError, which is only logged.
     */
    private boolean isNeedLoadAd = false;
    /**
     * Written true when an interstitial closes, and false when a rewarded ad grants its reward or
     * when ShowVideoAD starts a new request.
     */
    private boolean isInterstitialAD = false;
    /**
     * Rewarded ad built on demand by loadAd. Each fallback call replaces it, and its load-success
     * listener shows it at once.
     */
    private WMRewardAd windRewardedVideoAd;
    /**
     * Rewarded slots for positions 0, 1 and 2 of the rewardIds array given to PrepareGameLoadAd.
     * Each call to PrepareGameLoadAd builds a new object for every position present.
     */
    private WMRewardAd windRewardedVideoAd1;
    private WMRewardAd windRewardedVideoAd2;
    private WMRewardAd windRewardedVideoAd3;
    private WMInterstitialAd mInterstitialAd;
    /**
     * Interstitial slots for positions 0, 1 and 2 of the interstitialIds array. Unlike the
     * rewarded slots, each one is created only while its field is null, so it stays in place
     * across later PrepareGameLoadAd calls until onDestroy clears it.
     */
    private WMInterstitialAd mInterstitialAd1;
    private WMInterstitialAd mInterstitialAd2;
    private WMInterstitialAd mInterstitialAd3;
    /**
     * Rewarded placement ids in the order PrepareGameLoadAd received them. Index i selects
     * windRewardedVideoAd(i+1) in ShowVideoAD. Ids past the third are recorded but have no slot,
     * so they can never be matched.
     */
    private List<String> rewardPrimeRitList;

    /**
     * Interstitial placement ids in received order. Index i selects mInterstitialAd(i+1) in
     * ShowVideoAD, and only the first three positions have slots.
     */
    private List<String> interstitialList;

    /**
     * Filled by PrepareGameLoadAd from the FenriDor user token and written into the role JSON that
     * the play-start callbacks forward.
     */
    private String userID = "";

    private Map<String, Object> options;

    private HashMap option;

    /**
     * Raw param string from the latest ShowVideoAD call. Because it is static, it is shared by all
     * instances. Both rewarded reward callbacks and interstitial close callbacks send it back with
     * success code 35, so a result always carries the most recent request even when a preloaded ad
     * was built earlier.
     */
    private static String RewardParam = "";

    /**
     * eCPM strings extracted by geteCPM during the last ShowVideoAD in which both a rewarded and
     * an interstitial ad were ready. Empty means no "eCPM" key was found.
     */
    private String rewardECPMValue;

    private String interstitialECPMValue;




    /**
     * Starts the SDK. mContext is assigned right away on the caller's thread, but all remaining
     * work runs on the UI thread. An empty adID is logged and the SDK is never started, although
     * mContext stays set.
     */
    @Override
    public void Init(Activity context, String adID) {
        mContext = context;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check runs inside the UI runnable, so Init returns before an empty id is
                // detected, and the caller gets no signal.
                if (TextUtils.isEmpty(adID)) {
                    Log.d(TAG, "配置錯誤，廣告ID不能为空");
                    return;
                }
                try {
                    // Reads the app's own manifest meta-data to learn whether the XHAD integration
                    // is enabled.
                    ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // The JUHE_XHAD flag defaults to false when absent, or when the manifest has
                    // no meta-data at all.
                    m_haveXHAD = appInfo.metaData != null && appInfo.metaData.getBoolean("JUHE_XHAD");

                } catch (PackageManager.NameNotFoundException e) {
                    // The lookup names this app's own package. If it still fails, the exception is
                    // rethrown unchecked on the UI thread, not to Init's caller, and the SDK is
                    // not started.
                    throw new RuntimeException(e);
                }
                // This code already runs on the UI thread, so Activity.runOnUiThread executes this
                // runnable immediately instead of queuing it. The SDK therefore starts only after
                // m_haveXHAD has been set.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adult and personalised-ad settings are applied before startWithAppId so
                        // that they take effect for the initialised SDK.
                        WindMillAd.sharedAds().setAdult(true);
                        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(true);

                        //WindMill广告日志信息开关,关闭广告日志
                        WindMillAd.sharedAds().setDebugEnable(false);
                      // Initialises the SDK with the app id and a custom controller that limits
                      // what device data the SDK may collect.
                      WindMillAd.sharedAds().startWithAppId(context, adID, new WMAdConfig.Builder().customController(new WMCustomController() {

                            @Override
                            public boolean isCanUseAppList() {
                                // Returning false tells the SDK not to read the list of installed
                                // apps.
                                return false;
                            }

                        }).build());

                        Log.d(TAG,"初始化广告");
                    }
                });

            }

        });


    }

    /**
     * Empty hook. In the code shown, preloading happens only through PrepareGameLoadAd.
     */
    @Override
    public void LoadAdReadyEvent(String param) {

    }

    /**
     * Expects param as JSON with a required CodeId (rewarded placement) and an optional
     * InterstitialCodeId. The flags and RewardParam are set on the calling thread before the UI
     * work is posted, so callbacks from any slot report against this request.
     */
    @Override
    public void ShowVideoAD(String param) {
        Log.d(TAG, "ShowVideoAD: " + param);
        // Clears any earlier fallback state, so a preload failure arriving now is only logged
        // unless this call itself falls back to loadAd.
        isNeedLoadAd = false;
        isInterstitialAD = false;
        RewardParam = param;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WMInterstitialAd mCurrentInterstitialAd = null;
                WMRewardAd mCurrentRewardAd = null;
                // The current id lists are copied into JSONArrays, so a slot is found by the
                // position of its id in the order PrepareGameLoadAd received.
                JSONArray interstitialArray = new JSONArray(interstitialList);
                JSONArray rewardArray = new JSONArray(rewardPrimeRitList);
                try {

                    // A param that is not JSON or lacks CodeId throws here. The catch below turns
                    // that into game code 31.
                    JSONObject jsonObject = new JSONObject(param);
                    String rewardedCodeId = jsonObject.getString("CodeId");
                    String interstitialCodeId = "";
                    if(jsonObject.has("InterstitialCodeId")){
                        interstitialCodeId =jsonObject.getString("InterstitialCodeId");
                    }
                    Log.d(TAG, "播放的激励视频广告位rewardedCodeId: " + rewardedCodeId);
                    Log.d(TAG, "播放的插屏视频广告位interstitialCodeId: " + interstitialCodeId);
                    // Position decides the slot: a matching id at index 0, 1 or 2 picks slot 1, 2
                    // or 3, but only if that slot exists and reports isReady. If the same id
                    // appears twice, the later ready match wins. Example: list ["a","b"] with
                    // CodeId "b" matches at i=1 and uses windRewardedVideoAd2 if it is ready;
                    // otherwise mCurrentRewardAd stays null.
                    for (int i = 0; i < rewardArray.length(); i++) {
                        String str = rewardArray.getString(i);
                        if (rewardedCodeId.equals(str) && i == 0) {
                            if(windRewardedVideoAd1!=null&&windRewardedVideoAd1.isReady()){
                                mCurrentRewardAd = windRewardedVideoAd1;
                            }
                        } else if (rewardedCodeId.equals(str) && i == 1) {
                            if(windRewardedVideoAd2!=null&&windRewardedVideoAd2.isReady()){
                                mCurrentRewardAd = windRewardedVideoAd2;
                            }
                        }else if (rewardedCodeId.equals(str) && i == 2) {
                            if(windRewardedVideoAd3!=null&&windRewardedVideoAd3.isReady()){
                                mCurrentRewardAd = windRewardedVideoAd3;
                            }
                        }
                    }
                    // Same position-to-slot matching for interstitials, using InterstitialCodeId
                    // against interstitialList.
                    for (int i = 0; i < interstitialArray.length(); i++) {
                        String str = interstitialArray.getString(i);
                        if (interstitialCodeId.equals(str) && i ==0) {
                            if(mInterstitialAd1!=null&&mInterstitialAd1.isReady()){
                                mCurrentInterstitialAd = mInterstitialAd1;
                            }
                        } else if (interstitialCodeId.equals(str) && i ==1) {
                            if(mInterstitialAd2!=null&&mInterstitialAd2.isReady()){
                                mCurrentInterstitialAd = mInterstitialAd2;
                            }
                        }else if (interstitialCodeId.equals(str) && i ==2) {
                            if(mInterstitialAd3!=null&&mInterstitialAd3.isReady()){
                                mCurrentInterstitialAd = mInterstitialAd3;
                            }
                        }
                    }
                    Log.d(TAG, "mCurrentInterstitialAd: " + mCurrentInterstitialAd + ",mCurrentRewardAd:" + mCurrentRewardAd);
                    // Both kinds are ready, so the eCPMs decide which one is shown. The other
                    // stays cached in its slot for a later request.
                    if(mCurrentInterstitialAd!=null&&mCurrentRewardAd!=null){
                        // The cache list returned by checkValidAdCaches is converted to text, and
                        // geteCPM expects that text to be a JSON array of objects.
                        String rewardPriceCaches = mCurrentRewardAd.checkValidAdCaches().toString();
                        rewardECPMValue = geteCPM(rewardPriceCaches);
                        String interstitialPriceCaches = mCurrentInterstitialAd.checkValidAdCaches().toString();
                        interstitialECPMValue = geteCPM(interstitialPriceCaches);
                        Log.d(TAG, "rewardECPMValue: " + rewardECPMValue + ",interstitialECPMValue: " + interstitialECPMValue);
                        // Both caches held a ready ad, so the eCPM strings are compared as
                        // numbers. A tie goes to the rewarded ad because the test is >=. If
                        // geteCPM found no "eCPM" key it returns "", which counts as 0.
                        double rewardECPM = TextUtils.isEmpty(rewardECPMValue) ? 0 : Double.parseDouble(rewardECPMValue);
                        double interstitialECPM = TextUtils.isEmpty(interstitialECPMValue) ? 0 : Double.parseDouble(interstitialECPMValue);
                        // Example: rewarded "12.5" and interstitial "8" parse to 12.5 and 8.0, so
                        // the rewarded ad is shown. A value that is not numeric makes parseDouble
                        // throw, which ends in game code 31.
                        if (rewardECPM >= interstitialECPM) {
                            mCurrentRewardAd.show(mContext, option);
                        } else {
                            mCurrentInterstitialAd.show(mContext, option);
                        }
                    }else if(mCurrentInterstitialAd!=null){
                        mCurrentInterstitialAd.show(mContext,option);
                    }else if (mCurrentRewardAd!=null){
                        mCurrentRewardAd.show(mContext,option);
                    }else{
                        // No ready slot matched, which includes the case where PrepareGameLoadAd
                        // never ran. loadAd builds a fresh rewarded ad for CodeId and shows it
                        // once it loads, so the player waits for a network load.
                        loadAd(param);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    NotifyGame(BuildAdSlotInfoErr, "广告播放失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Fallback load for a single rewarded ad. Setting isNeedLoadAd first makes load errors from
     * this ad, and any preload error that arrives now, reach the game as code 31. Optional role
     * and user fields default to empty strings when absent from param.
     */
    private void loadAd(String param) {
        Log.d(TAG, "param: " + param);
        isNeedLoadAd = true;
        Log.d(TAG, "点击了播放广告，但是广告ready没准备好，重新加载");
        try {
            JSONObject jsonObject = new JSONObject(param);
            String codeID = jsonObject.getString("CodeId");
            String userId = "";
            if (jsonObject.has("UserID")) {
                userId = jsonObject.getString("UserID");
            }
            String extra = "";
            if (jsonObject.has("Extra")) {
                extra = jsonObject.getString("Extra");
            }
            String roleId = "";
            if (jsonObject.has("role_id")) {
                roleId = jsonObject.getString("role_id");
            }
            String serverId = "";
            if (jsonObject.has("server_id")) {
                serverId = jsonObject.getString("server_id");
            }
            String roleName = "";
            if (jsonObject.has("role_name")) {
                roleName = jsonObject.getString("role_name");
            }
            String roleLevel = "";
            if (jsonObject.has("role_level")) {
                roleLevel = jsonObject.getString("role_level");
            }
            String serverName = "";
            if (jsonObject.has("server_name")) {
                serverName = jsonObject.getString("server_name");
            }
            // This local map shadows the options field. It is passed into the ad request, and it
            // also carries "extra", which the role JSON below leaves out.
            Map<String, Object> options = new HashMap<>();
            options.put("user_id", userId);
            options.put("extra", extra);
            options.put("role_id", roleId);
            options.put("role_name", roleName);
            options.put("role_level", roleLevel);
            options.put("server_id", serverId);
            options.put("server_name", serverName);


             // Captured by the play-start listener and sent to XHADMethod when m_haveXHAD is true.
             JSONObject roleInfo = new JSONObject();
             roleInfo.put("user_id", userId);
             roleInfo.put("role_id", roleId);
             roleInfo.put("role_name", roleName);
             roleInfo.put("role_level", roleLevel);
             roleInfo.put("server_id", serverId);
             roleInfo.put("server_name", serverName);

            // Unlike the preloaded slots, this request carries the caller's UserID and options.
            WMRewardAdRequest request = new WMRewardAdRequest(codeID, userId, options);
            windRewardedVideoAd = new WMRewardAd(mContext, request);
            windRewardedVideoAd.setRewardedAdListener(new WMRewardAdListener() {

                @Override
                public void onVideoAdLoadSuccess(String placementId) {
                    Log.d(TAG, "------onVideoAdLoadSuccess------" + placementId);
                    // Showing happens inside the load callback, so a successful fallback load
                    // plays with no further call from the game. The field is read when the
                    // callback fires, not when it was registered.
                    if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                        HashMap<String, String> option = new HashMap<>();
                        windRewardedVideoAd.show(mContext, option);

                    }
                }

                @Override
                public void onVideoAdPlayEnd(AdInfo adInfo) {
                    Log.d(TAG, "------onVideoAdPlayEnd------" + adInfo.getPlacementId());

                }

                @Override
                public void onVideoAdPlayStart(AdInfo adInfo) {
                    Log.d(TAG, "------onVideoAdPlayStart------" + adInfo.getPlacementId());
                    if (m_haveXHAD) {
                        XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                    }
                    // PlayVideoAdStart is only logged by NotifyGame and does not reach the game.
                    NotifyGame(PlayVideoAdStart, "");
                }

                @Override
                public void onVideoAdClicked(AdInfo adInfo) {
                    Log.d(TAG, "------onVideoAdClicked------" + adInfo.getPlacementId());

                }

                @Override
                public void onVideoAdClosed(AdInfo adInfo) {
                    Log.d(TAG, "------onVideoAdClosed------" + adInfo.getPlacementId());

                    // Close is reported as game code 32. On a rewarded play it arrives in addition
                    // to any reward callback.
                    NotifyGame(PlayVideoAdClickClose, "");
                }

                @Override
                public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                    Log.d(TAG, "------onVideoRewarded------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());

                    // The reward is reported as code 35 with RewardParam, the param of the latest
                    // ShowVideoAD call.
                    isInterstitialAD = false;
                    NotifyGame(PlayVideoAdSuccess, RewardParam);


                }

                @Override
                public void onVideoAdLoadError(WindMillError error, String placementId) {
                    Log.d(TAG, "------onVideoAdLoadError------" + error.toString() + ":" + placementId);
                    // This flag is true for the whole fallback path, so a load failure here
                    // normally reaches the game as 31.
                    if (isNeedLoadAd) {
                        NotifyGame(HaveLoadedAdError, error.toString());
                    } else {
                        NotifyGame(PrepareLoadedAdError, error.toString());
                    }
                }

                @Override
                public void onVideoAdPlayError(WindMillError error, String placementId) {
                    Log.d(TAG, "------onVideoAdPlayError------" + error.toString() + ":" + placementId);
                    // A play failure is always reported as code 31, whatever state the load flag
                    // is in.
                    NotifyGame(PlayVideoError, error.toString());
                }
            });
            // Loading is asynchronous, so loadAd returns at once and the listener above drives
            // everything after this point.
            windRewardedVideoAd.loadAd();
        } catch (Exception ex) {
            NotifyGame(BuildAdSlotInfoErr, "广告播放失败，请稍后重试");

        }


    }


    /***
     * 开始预加载视频广告
     *@param rewardIds 激励视频广告位列表(JSON数组)
     *@param interstitialIds 插屏广告位列表(JSON数组)
     */

    @Override
    public void PrepareGameLoadAd(String rewardIds, String interstitialIds, UserExtraData userExtraData) {
        Log.d(TAG, "激励广告位: "+rewardIds+",插屏广告位: "+interstitialIds);
        // Preload errors must not reach the game, so the flag is cleared before any slot starts
        // loading and load failures from here are only logged.
        isNeedLoadAd = false;
        try {
            // If getting the token or user id throws, the outer catch only prints it, and neither
            // list nor any slot is touched.
            userID = FenriDor.getInstance().getUToken().getUniqueUserId();
            // One role JSON is built per call and captured by every listener this call installs,
            // so later play-starts report the role known at preload time.
            JSONObject roleInfo = new JSONObject();
            roleInfo.put("user_id", userID);
            roleInfo.put("role_id", userExtraData.getRoleID());
            roleInfo.put("role_name", userExtraData.getRoleName());
            roleInfo.put("role_level", userExtraData.getRoleLevel());
            roleInfo.put("server_id", userExtraData.getServerID());
            roleInfo.put("server_name", userExtraData.getServerName());
            /**
             *激励视频广告
             */
            if (!TextUtils.isEmpty(rewardIds)) {
                JSONArray rewardJsonArr = new JSONArray(rewardIds);
                // The list is rebuilt on each non-empty call, so slot positions always follow the
                // newest id order.
                rewardPrimeRitList = new ArrayList<>();
                for (int i = 0; i < rewardJsonArr.length(); i++) {
                    String key = rewardJsonArr.getString(i);
                    rewardPrimeRitList.add(rewardJsonArr.getString(i));

                    Map<String, Object> options = new HashMap<>();
                    // Only indices 0 to 2 create ads. A fourth id is added to the list but no ad
                    // object is built for it.
                    if (i == 0) {
                        // Preloaded requests use an empty user id and empty options, unlike the
                        // loadAd fallback.
                        WMRewardAdRequest request = new WMRewardAdRequest(key, "", options);
                        windRewardedVideoAd1 = new WMRewardAd(mContext, request);
                        windRewardedVideoAd1.setRewardedAdListener(new WMRewardAdListener() {

                            @Override
                            public void onVideoAdLoadSuccess(String placementId) {
                                Log.d(TAG, "------onVideoAdLoadSuccess1------" + placementId);
                            }

                            @Override
                            public void onVideoAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdPlayEnd1------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdPlayStart(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdPlayStart1------" + adInfo.getPlacementId());
                                if (m_haveXHAD) {
                                    // The XHAD hook runs before the game-side start notice. Slot 2
                                    // reverses this order; either way the start notice is only
                                    // logged.
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                                NotifyGame(PlayVideoAdStart, "");
                            }

                            @Override
                            public void onVideoAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClicked1------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClosed1------" + adInfo.getPlacementId());

                                NotifyGame(PlayVideoAdClickClose, "");
                            }

                            @Override
                            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                                Log.d(TAG, "------onVideoRewarded1------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());

                                // The reward is reported as code 35 with the RewardParam of the
                                // latest ShowVideoAD, not of this preload.
                                isInterstitialAD = false;
                                NotifyGame(PlayVideoAdSuccess, RewardParam);


                            }

                            @Override
                            public void onVideoAdLoadError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdLoadError1------" + error.toString() + ":" + placementId);
                                // The flag is read when the error arrives. If ShowVideoAD has
                                // since fallen back to loadAd, a failure from this preloaded slot
                                // is reported to the game as code 31 rather than only logged.
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, error.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, error.toString());
                                }
                            }

                            @Override
                            public void onVideoAdPlayError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdPlayError1------" + error.toString() + ":" + placementId);
                                NotifyGame(PlayVideoError, error.toString());
                            }
                        });
                        // The asynchronous load starts now, and the slot becomes selectable once
                        // isReady() turns true.
                        windRewardedVideoAd1.loadAd();
                    } else if (i == 1) {
                        WMRewardAdRequest request = new WMRewardAdRequest(key, "", options);
                        windRewardedVideoAd2 = new WMRewardAd(mContext, request);
                        windRewardedVideoAd2.setRewardedAdListener(new WMRewardAdListener() {

                            @Override
                            public void onVideoAdLoadSuccess(String placementId) {
                                Log.d(TAG, "------onVideoAdLoadSuccess2------" + placementId);
                            }

                            @Override
                            public void onVideoAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdPlayEnd2------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdPlayStart(AdInfo adInfo) {

                                // Notifies before calling XHAD, the reverse of slots 1 and 3. Both
                                // steps still run.
                                NotifyGame(PlayVideoAdStart, "");
                                if (m_haveXHAD) {
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                                Log.d(TAG, "------onVideoAdPlayStart2------" + adInfo.getPlacementId());
                            }

                            @Override
                            public void onVideoAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClicked2------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClosed2------" + adInfo.getPlacementId());
                                NotifyGame(PlayVideoAdClickClose, "");

                            }

                            @Override
                            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                                Log.d(TAG, "------onVideoRewarded2------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());

                                isInterstitialAD = false;
                                NotifyGame(PlayVideoAdSuccess, RewardParam);


                            }

                            @Override
                            public void onVideoAdLoadError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdLoadError2------" + error.toString() + ":" + placementId);
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, error.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, error.toString());
                                }

                            }

                            @Override
                            public void onVideoAdPlayError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdPlayError2------" + error.toString() + ":" + placementId);
                                NotifyGame(PlayVideoError, error.toString());
                            }
                        });
                        windRewardedVideoAd2.loadAd();
                    }else if (i == 2) {
                        WMRewardAdRequest request = new WMRewardAdRequest(key, "", options);
                        windRewardedVideoAd3 = new WMRewardAd(mContext, request);
                        windRewardedVideoAd3.setRewardedAdListener(new WMRewardAdListener() {

                            @Override
                            public void onVideoAdLoadSuccess(String placementId) {
                                Log.d(TAG, "------onVideoAdLoadSuccess3------" + placementId);
                            }

                            @Override
                            public void onVideoAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdPlayEnd3------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdPlayStart(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdPlayStart3------" + adInfo.getPlacementId());
                                if (m_haveXHAD) {
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                                NotifyGame(PlayVideoAdStart, "");
                            }

                            @Override
                            public void onVideoAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClicked3------" + adInfo.getPlacementId());

                            }

                            @Override
                            public void onVideoAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "------onVideoAdClosed3------" + adInfo.getPlacementId());
                                NotifyGame(PlayVideoAdClickClose, "");

                            }

                            @Override
                            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                                Log.d(TAG, "------onVideoRewarded3------" + rewardInfo.toString() + ":" + adInfo.getPlacementId());

                                isInterstitialAD = false;
                                NotifyGame(PlayVideoAdSuccess, RewardParam);


                            }

                            @Override
                            public void onVideoAdLoadError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdLoadError3------" + error.toString() + ":" + placementId);
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, error.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, error.toString());
                                }

                            }

                            @Override
                            public void onVideoAdPlayError(WindMillError error, String placementId) {
                                Log.d(TAG, "------onVideoAdPlayError3------" + error.toString() + ":" + placementId);
                                NotifyGame(PlayVideoError, error.toString());
                            }
                        });
                        windRewardedVideoAd3.loadAd();
                    }

                }
            }
            /**
             * 插屏广告
             */
            if (!TextUtils.isEmpty(interstitialIds)) {
                JSONArray interstitialJsonArr = new JSONArray(interstitialIds);
                // Rebuilt on each non-empty call, so positions follow the newest order even when
                // existing slot objects are reused.
                interstitialList = new ArrayList<>();
                for (int i = 0; i < interstitialJsonArr.length(); i++) {
                    String key = interstitialJsonArr.getString(i);
                    interstitialList.add(interstitialJsonArr.getString(i));
                    Map<String, Object> options = new HashMap<>();
                    if (i == 0) {
                        // An existing slot keeps the placement id it was first built with, even if
                        // a later call lists a different id at this position. Only its listener is
                        // replaced before loadAd is called again.
                        if (mInterstitialAd1 == null) {
                            mInterstitialAd1 = new WMInterstitialAd(mContext, new WMInterstitialAdRequest(key, "", options));
                        }
                        mInterstitialAd1.setInterstitialAdListener(new WMInterstitialAdListener() {
                            @Override
                            public void onInterstitialAdLoadSuccess(String s) {
                                Log.d(TAG, "------onInterstitialAdLoadSuccess1------" + s);

                            }

                            @Override
                            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayStart: " + "1");
                                // Start is only logged by NotifyGame. The XHAD hook gets the role
                                // JSON from this PrepareGameLoadAd call.
                                NotifyGame(PlayVideoAdStart, "");
                                if (m_haveXHAD) {
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                            }

                            @Override
                            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayEnd: " + "1");
                            }

                            @Override
                            public void onInterstitialAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClicked: " + "1");
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClosed: " + "1"+RewardParam);
                                // An interstitial has no reward callback, so closing it counts as
                                // a completed view: the game first gets close (32) and then
                                // success (35) with RewardParam.
                                isInterstitialAD = true;
                                NotifyGame(PlayVideoAdClickClose, "");
                                NotifyGame(PlayVideoAdSuccess, RewardParam);
                            }

                            @Override
                            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdLoadError1, msg: " + windMillError);
                                // The same deferred flag check as the rewarded slots: the error is
                                // reported as 31 only while a fallback load is pending, and
                                // otherwise it is only logged.
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, windMillError.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, windMillError.toString());
                                }
                            }

                            @Override
                            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdPlayError1, msg: " + windMillError);
                                // A play failure on an interstitial is reported as code 31.
                                NotifyGame(PlayVideoError, windMillError.toString());
                            }
                        });
                        mInterstitialAd1.loadAd();
                    } else if (i == 1) {
                        if (mInterstitialAd2 == null) {
                            mInterstitialAd2 = new WMInterstitialAd(mContext, new WMInterstitialAdRequest(key, "", options));
                        }
                        mInterstitialAd2.setInterstitialAdListener(new WMInterstitialAdListener() {
                            @Override
                            public void onInterstitialAdLoadSuccess(String s) {
                                Log.d(TAG, "------onInterstitialAdLoadSuccess2------" + s);

                            }

                            @Override
                            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayStart: " + "2");
                                if (m_haveXHAD) {
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                                NotifyGame(PlayVideoAdStart, "");
                            }

                            @Override
                            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayEnd: " + "2");
                            }

                            @Override
                            public void onInterstitialAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClicked: " + "2");
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClosed: " + "2"+RewardParam);
                                // Same close handling as slot 1: the close is reported first and
                                // then the success with RewardParam.
                                isInterstitialAD = true;
                                NotifyGame(PlayVideoAdClickClose, "");
                                NotifyGame(PlayVideoAdSuccess, RewardParam);
                            }

                            @Override
                            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdLoadError2, msg: " + windMillError);
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, windMillError.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, windMillError.toString());
                                }
                            }

                            @Override
                            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdPlayError2, msg: " + windMillError);
                                // A play failure on slot 2 is reported as code 31.
                                NotifyGame(PlayVideoError, windMillError.toString());
                            }
                        });
                        mInterstitialAd2.loadAd();
                    }else if (i == 2) {
                        if (mInterstitialAd3 == null) {
                            mInterstitialAd3 = new WMInterstitialAd(mContext, new WMInterstitialAdRequest(key, "", options));
                        }
                        mInterstitialAd3.setInterstitialAdListener(new WMInterstitialAdListener() {
                            @Override
                            public void onInterstitialAdLoadSuccess(String s) {
                                Log.d(TAG, "------onInterstitialAdLoadSuccess3------" + s);

                            }

                            @Override
                            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayStart: " + "3");
                                if (m_haveXHAD) {
                                    XHADMethod.getInstance().onGameAdMaster(mContext, roleInfo.toString(), adInfo.toString());
                                }
                                NotifyGame(PlayVideoAdStart, "");
                            }

                            @Override
                            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdPlayEnd: " + "3");
                            }

                            @Override
                            public void onInterstitialAdClicked(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClicked: " + "3");
                            }

                            @Override
                            public void onInterstitialAdClosed(AdInfo adInfo) {
                                Log.d(TAG, "onInterstitialAdClosed: " + "3"+RewardParam);
                                // Same close handling as slots 1 and 2.
                                isInterstitialAD = true;
                                NotifyGame(PlayVideoAdClickClose, "");
                                NotifyGame(PlayVideoAdSuccess, RewardParam);
                            }

                            @Override
                            public void onInterstitialAdLoadError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdLoadError3, msg: " + windMillError);
                                if (isNeedLoadAd) {
                                    NotifyGame(HaveLoadedAdError, windMillError.toString());
                                } else {
                                    NotifyGame(PrepareLoadedAdError, windMillError.toString());
                                }
                            }

                            @Override
                            public void onInterstitialAdPlayError(WindMillError windMillError, String s) {
                                Log.d(TAG, "onInterstitialAdPlayError3, msg: " + windMillError);
                                NotifyGame(PlayVideoError, windMillError.toString());
                            }
                        });
                        // Reloads slot 3. When the slot already existed, it reuses the object with
                        // its original placement id.
                        mInterstitialAd3.loadAd();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 当前Activity被销毁
     */
    @Override
    public void onDestroy() {
        // Releases every ad object held and nulls each field. After this, ShowVideoAD finds no
        // ready slot and falls back to loadAd, and the next PrepareGameLoadAd recreates the
        // interstitial slots with the current ids.
        if (windRewardedVideoAd != null) {
            windRewardedVideoAd.destroy();
            windRewardedVideoAd = null;
        }
        if (windRewardedVideoAd1 != null) {
            windRewardedVideoAd1.destroy();
            windRewardedVideoAd1 = null;
        }
        if (windRewardedVideoAd2 != null) {
            windRewardedVideoAd2.destroy();
            windRewardedVideoAd2 = null;
        }
        if (windRewardedVideoAd3 != null) {
            windRewardedVideoAd3.destroy();
            windRewardedVideoAd3 = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        if (mInterstitialAd1 != null) {
            mInterstitialAd1.destroy();
            mInterstitialAd1 = null;
        }
        if (mInterstitialAd2 != null) {
            mInterstitialAd2.destroy();
            mInterstitialAd2 = null;
        }
        if (mInterstitialAd3 != null) {
            mInterstitialAd3.destroy();
            mInterstitialAd3 = null;
        }

    }

    /**
     * Only success (35), load, build or play failure (31) and close (32) reach the game.
     * PrepareLoadedAdError and PlayVideoAdStart fall through the switch and are only logged.
     */
    private void NotifyGame(int nRet, String sParam) {
        // Exceptions thrown by onResult are caught and printed so they never propagate into the
        // SDK callback that called NotifyGame.
        try {
            Log.e(TAG, "通知客户端  ret：" + nRet + " msg "
                    + sParam);
            switch (nRet) {
                case PlayVideoAdSuccess: {
                    FenriDor.getInstance().onResult(35, sParam);
                    break;
                }
                case HaveLoadedAdError:
                case BuildAdSlotInfoErr:
                case PlayVideoError: {
                    FenriDor.getInstance().onResult(31, sParam);
                    break;
                }
                case PlayVideoAdClickClose: {
                    FenriDor.getInstance().onResult(32, sParam);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses sParam as a JSON array and returns the "eCPM" value of the first object that has that
     * key, as a string. Example: [{"x":1},{"eCPM":"12.5"},{"eCPM":"3"}] gives "12.5". An empty
     * array, or one with no such key, gives an empty string.
     */
    public String geteCPM(String sParam) {
        String ecpm = "";
        try {
            JSONArray jsonArray = new JSONArray(sParam);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("eCPM")) {
                    ecpm = jsonObject.getString("eCPM");
                    return ecpm;
                }
            }
        } catch (JSONException e) {
            // Text that is not an array of objects throws here, unchecked. ShowVideoAD's catch
            // turns it into game code 31.
            throw new RuntimeException(e);
        }

        return ecpm;
    }

    /**
     * No work on resume or pause. Ad objects keep their state across these lifecycle calls.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
