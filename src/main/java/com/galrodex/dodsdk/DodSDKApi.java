/*
 * Static entry point that a host game calls to start and drive the SDK. init checks its arguments
 * and reads app settings from the manifest meta-data. It then starts the engine and the
 * DodUserManager singleton, starts one-key login, and reports the outcome through the init
 * callback. Login, pay, account-centre and several listener methods call checkInit first and then
 * forward to DodUserManager. The activity given to init is kept in mContext and reused by logout,
 * checkBindMob and trackInit, while the lifecycle hooks forward to XHADMethod only when the
 * Dod_XHAD flag read during init is true.
 */
package com.galrodex.dodsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.hume.readapk.HumeSDK;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.dmlt.tracking.sdk.V2Tracking;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodBindMobCallback;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.callback.DodRealNameCallback;
import com.galrodex.dodsdk.callback.DodUnreadCountChangeCallback;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.GlideImageLoader;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.nimlib.sdk.msg.constant.NotificationExtraTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.msg.OnPushMessageListener;
import com.qiyukf.unicorn.api.msg.PushMessageExtension;

import org.json.JSONObject;

import xh.ad.XHADMethod;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.info.XHRoleData;

public  class DodSDKApi {

    /**
     * Holds the activity from the latest init call; it is assigned only after every argument check
     * has passed.
     */
    static Activity mContext = null;
    private static final String TAG = "DodSDK";

    /**
     * Set to true by attachBaseContext when the manifest meta-data block is present.
     */
    private static boolean mHaveAdTracking;

    /**
     * Runs four phases in order: argument checks, a meta-data read whose failures are swallowed,
     * core start-up whose failure ends init through onInitFailure, and then one-key login set-up
     * followed by onInitSuccess.
     */
    public static void init(Activity activity, String appId, boolean debug, DodInitCallback dodInitCallback, DodLoginCallback dodLoginCallback, DodPayCallback dodPayCallback) {
        Log.e(TAG, "init dod sdk ver:" + DodCoreConfig.Version);
        String shushuAppId = "";
        String WxAppID = "";
        String FlashAppID = "";
        // Each check throws before mContext or any config field is touched, so a rejected call
        // leaves the earlier SDK state unchanged.
        if (activity == null)
            throw new RuntimeException("activity in init should not be null");
        if (dodInitCallback == null)
            throw new RuntimeException("initcallback can not be null");
        if (dodLoginCallback == null)
            throw new RuntimeException("dodLoginCallback can not be null");
        if (dodPayCallback == null)
            throw new RuntimeException("dodPayCallback can not be null");
        if (TextUtils.isEmpty(appId))
            throw new RuntimeException("appId in init can not be empty");
        // Must be assigned before the try block below, because trackInit reads the package manager
        // through mContext.
        mContext = activity;

        // values read before a failure are kept; the rest stay empty
        try {
            // Without the GET_META_DATA flag metaData is null and the first getString
            // throws into the catch below.
            ApplicationInfo appliInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            WxAppID = appliInfo.metaData.getString("WxAppID");
            FlashAppID = appliInfo.metaData.getString("ShanYanAppId");
            // Bundle.getBoolean returns false for a missing key, so the XHAD, hidden-close-button
            // and logo flags default to off.
            DodCoreConfig.isDodXHAD = appliInfo.metaData.getBoolean("Dod_XHAD");
            Constants.Hidden_Close_Btn = appliInfo.metaData.getBoolean("Hidden_Close_Btn");
            DodCoreConfig.isDodLogo = appliInfo.metaData.getBoolean("DODLOGO");
            // A missing key leaves shushuAppId empty, so the isEmpty check below fires.
            shushuAppId = appliInfo.metaData.containsKey("ShuShuAppId") ? String.valueOf(appliInfo.metaData.getInt("ShuShuAppId")) : "";
            DodCoreConfig.FlashAppId = FlashAppID;
            DodCoreConfig.TDPartnerCode = appliInfo.metaData.getString("TDPartnerCode");
            DodCoreConfig.TDAppKey = appliInfo.metaData.getString("TDAppKey");
            // trackInit runs inside this try, so any exception it throws is only printed and init
            // carries on to the core phase.
            trackInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The cached application context is set first because the logger reads it on the next
            // line, and checkInit later refuses calls while it is null.
            DodCache.getInstance().setApplicationContext(activity);
            DodSdkLogger.setDebugOpen(DodCache.getInstance().getApplicationContext());
            // Copied from the local variable, so if the meta-data read failed before WxAppID, this
            // stores the empty string.
            Constants.WX_APP_ID = WxAppID;
            DodSdkEngine.getInstance().start();
            DodCoreConfig.Init(appId, debug);
            // The login and pay callbacks are attached before any later step, so the user manager
            // can reach them as soon as init returns.
            DodUserManager.getInstance().setLoginCallback(dodLoginCallback).setPayCallback(dodPayCallback);
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_init");
            DodUserManager.getInstance().initQiYuUnReadCountsListener();

            // This flag, read from meta-data above, also decides whether every lifecycle hook
            // below forwards to XHADMethod.
            if (DodCoreConfig.isDodXHAD) {
                XHADMethod.getInstance().oncreateInit(activity);
                XHADMethod.getInstance().initMedial(activity);
            }
            // Any exception from this call or the steps above it is caught below and turned into
            // onInitFailure with the exception message.
            DodSdkUtils.InitSdkCfg(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here reports onInitFailure and ends init, so onInitSuccess below is not
            // called for it.
            dodInitCallback.onInitFailure(e.getMessage());
            return;
        }

        try {
            // A missing ShanYanAppId only prints a stack trace; init goes on and passes the empty
            // id to OneKeyLoginManager.
            if (TextUtils.isEmpty(FlashAppID))
                throw new RuntimeException("Manifest.xml配置中获取闪验AppId失败");
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (TextUtils.isEmpty(shushuAppId))
                throw new RuntimeException("Manifest.xml配置中获取数数AppId失败");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even when empty, after the warning above has been printed.
        DodCoreConfig.m_shushuAppId = shushuAppId;
        try {
            // The result arrives asynchronously through the listener. Any code other than 1022 is
            // only logged, and nothing else changes.
            OneKeyLoginManager.getInstance().init(DodCache.getInstance().getApplicationContext(), FlashAppID, new InitListener() {
                @Override
                public void getInitStatus(int code, String result) {
                    if (code != 1022) {
                        Log.e(TAG, "OneKeyLoginManager init error code " + code + " result " + result);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Called straight after init without waiting for getInitStatus. Any status other than
            // 1022 clears FlashLoginInit, and 1022 leaves it as it was.
            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    if (code != 1022) {
                        Log.d(TAG, "getPhoneInfoStatus: " + code);
                        DodCoreConfig.FlashLoginInit = false;
                    } else {
                        Log.d(TAG, "getPhoneInfoStatus:::: " + code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        //回调初始化成功
        try {
            // Runs whether or not one-key login set-up succeeded. An exception thrown by the host
            // callback is caught so the success event below is still reported.
            dodInitCallback.onInitSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_init_succ");
    }

    public static void login(Activity activity, Object loginParams) throws Exception {
        checkInit();
        // The pull-up event is reported before the login UI is opened, so it is sent even if the
        // login call then fails.
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_login_pull_up");
        DodUserManager.getInstance().login(activity, loginParams);

    }

    public static void showAccountCenter(Activity activity) throws Exception {
        checkInit();
        DodUserManager.getInstance().showUserCenter(activity);
    }

    public static void pay(Activity activity, JSONObject payParams) throws Exception {
        checkInit();
        DodUserManager.getInstance().pay(activity, payParams);
    }

    public static void testFcmpay(Activity activity, String payData) throws Exception {
        checkInit();
    }

    /**
     * Takes no activity. It opens the user centre on the activity saved by init and does nothing
     * when mContext is null.
     */
    public static void logout() throws Exception {
        checkInit();
        if (mContext != null) {
            DodUserManager.getInstance().showUserCenter(mContext);
        }
    }

    /**
     * Unlike login and pay, this and shushuDataReport do not call checkInit.
     */
    public static boolean freeAll() throws Exception {
        return DodUserManager.getInstance().freeAll();
    }

    public static void shushuDataReport(String eventName) throws Exception {
        DodUserManager.getInstance().shushuDataReport(eventName);
    }

    /**
     * Only overwrites the shared static role fields; nothing is reported from here.
     */
    public static void submitRoleInfo(String roleId, String roleName, String areaName, String roleLevel, String fightVal, String areaId, boolean isEnterGame) {
        ConstantsRoleInfo.RoleId = roleId;
        ConstantsRoleInfo.RoleName = roleName;
        ConstantsRoleInfo.AreaName = areaName;
        ConstantsRoleInfo.RoleLevel = roleLevel;
        ConstantsRoleInfo.FightVal = fightVal;
        ConstantsRoleInfo.AreaID = areaId;
        ConstantsRoleInfo.IsEnterGame = isEnterGame;
    }

    /**
     * RoleLevel and Vip go through Integer.parseInt, so "12" becomes 12, while "" or "12a" throws
     * NumberFormatException before submitRole is reached. Unlike the lifecycle hooks, this does
     * not test isDodXHAD.
     */
    public static void submitRoleInfoXH(String RoleId, String RoleName, String RoleLevel, String ServerId, String ServerName, String Vip, int DataType) {
        XHRoleData xhRoleData = new XHRoleData();
        xhRoleData.setRoleId(RoleId);
        xhRoleData.setRoleName(RoleName);
        xhRoleData.setRoleLevel(Integer.parseInt(RoleLevel));
        xhRoleData.setServerId(ServerId);
        xhRoleData.setServerName(ServerName);
        xhRoleData.setVip(Integer.parseInt(Vip));
        xhRoleData.setDataType(DataType);
        XHADMethod.getInstance().submitRole(xhRoleData);
        // Only DataType 2 also copies the role into ConstantsRoleInfo and triggers
        // roleInfoDataReport; any other value reaches XHADMethod alone.
        if (DataType == 2) {
            ConstantsRoleInfo.RoleId = RoleId;
            ConstantsRoleInfo.RoleName = RoleName;
            ConstantsRoleInfo.RoleLevel = RoleLevel;
            ConstantsRoleInfo.AreaID = ServerId;
            ConstantsRoleInfo.AreaName = ServerName;
            DodUserManager.getInstance().roleInfoDataReport();
        }
    }

    public static void submitPayInfoXH(String TradeNo, String Amount, String GoodsType, String GoodsId,
                                       String GoodsName, String ServerId, String ServerName, String RoleId,
                                       String RoleName, String RoleLevel, String extends_info) {
        checkInit();
        // The user id comes from the user manager rather than the caller, so the pay info carries
        // the id of the account currently held there.
        String uin = DodUserManager.getInstance().getUin();

        XHPayInfo xhPayInfo = new XHPayInfo();
        xhPayInfo.setUserId(uin);
        xhPayInfo.setTradeNo(TradeNo);
        xhPayInfo.setAmount(Amount);
        xhPayInfo.setGoodsType(GoodsType);
        xhPayInfo.setGoodsId(GoodsId);
        xhPayInfo.setGoodsName(GoodsName);
        xhPayInfo.setServerId(ServerId);
        xhPayInfo.setServerName(ServerName);
        xhPayInfo.setRoleId(RoleId);
        xhPayInfo.setRoleName(RoleName);
        xhPayInfo.setRoleLevel(RoleLevel);
        XHADMethod.getInstance().pay(xhPayInfo, extends_info);
    }

    public static void onStop(Activity activity) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onStop(activity);
    }

    public static void onStart(Activity activity) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onStart(activity);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {

        DodSdkLogger.d(TAG, "DodApi onResume");
        // Anti-addiction checks run on resume only while a user is logged in.
        if (DodUserManager.getInstance().isLogined()) {
            DodUserManager.getInstance().checkFcm();
        }
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onPause(activity);
    }

    public static void onRestart(Activity activity) {

        DodSdkLogger.d(TAG, "DodApi onRestart");
        // Called on every restart whatever the XHAD flag is.
        DodUserManager.getInstance().getCanOnlineTime();
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onRestart(activity);
    }

    public static void onDestroy(Activity activity) {

        // When nppa_real_name is 1, a logout report with first argument 0 is sent, carrying the
        // current time in whole seconds cast to int and the current token.
        if (DodCoreConfig.nppa_real_name == 1) {
            //防沉迷 登出
            long timestamp = System.currentTimeMillis() / 1000;
            DodUserManager.getInstance().ReportRealName(0, (int) timestamp, DodUserManager.getInstance().getToken());
        }
        if (DodCoreConfig.isDodXHAD) {
            XHADMethod.getInstance().onDestroy(activity);
            // exit is called right after onDestroy, and only when the XHAD flag is on.
            XHADMethod.getInstance().exit();
        }

    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void attachBaseContext(Context base) {
        // Takes a plain Context because it can run from the host's attachBaseContext. It does not
        // read mContext or call checkInit.
        ApplicationInfo appliInfo = null;
        try {
            appliInfo = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // String.valueOf of an int is never empty ("0" when the key is absent), so this branch
        // runs and sets mHaveAdTracking whenever the manifest has a meta-data block.
        if (appliInfo.metaData != null && !TextUtils.isEmpty(String.valueOf(appliInfo.metaData.getInt("TrackAppKey")))) {
            try {
                mHaveAdTracking = true;
                // Exceptions from the entry call are swallowed, so mHaveAdTracking is already true
                // even when this call fails.
                JLibrary.InitEntry(base);
            } catch (Exception e) {

            }
        }

    }

    public static void onNewIntent(Intent intent) {
        if (DodCoreConfig.isDodXHAD)
            XHADMethod.getInstance().onNewIntent(intent);
    }


    /**
     * Both checks throw IllegalStateException, which is unchecked, so methods such as checkBindMob
     * need no throws clause. They test the engine handler and the cached application context that
     * init sets up.
     */
    static void checkInit() {
        if (DodSdkEngine.getDodApiHandler() == null) {
            throw new IllegalStateException("please invoke DodSDKApi.init() first");
        }
        if (DodCache.getInstance().getApplicationContext() == null) {
            throw new IllegalStateException("please invoke DodSDKApi.init() first or invoke DodCache.setApplicationContext() first");
        }
    }

    /**
     * With no bound phone, the account centre opens only if required is true. With a bound phone,
     * it opens only if both required and allowHome are true. For example, required=true and
     * allowHome=false with a bound phone opens nothing and returns the number.
     */
    public static String checkBindMob(boolean required, boolean allowHome) {
        checkInit();
        if (TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone())) {
            if (required) {
                try {
                    showAccountCenter(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (required && allowHome) {
            try {
                showAccountCenter(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read again after any account centre call, but the centre is not awaited, so the result
        // can still be empty right after it opens.
        return DodUserManager.getInstance().getBindPhone();
    }


    public static void setBindMobListen(DodBindMobCallback dodBindMobCallback) {
        checkInit();
        DodUserManager.getInstance().setBindMobCallback(dodBindMobCallback);
    }

    /**
     * No checkInit here, so this listener can be registered before init.
     */
    public static void setUnreadCountChangeListen(DodUnreadCountChangeCallback dodUnreadCountChangeCallback) {
        DodUserManager.getInstance().setQiYuUnReadMsgCallback(dodUnreadCountChangeCallback);
    }

    public static void setRealNameListen(DodRealNameCallback dodRealNameCallback) {
        checkInit();
        DodUserManager.getInstance().setRealNameCallback(dodRealNameCallback);
    }

    public static void showKeFuView(Activity activity) {
        checkInit();
        DodUserManager.getInstance().showKeFuView(activity);
    }


    /**
     * Reads the tracking settings from meta-data and starts V2Tracking. Without TrackAid it
     * returns before doing anything.
     */
    public static void trackInit() {
        ApplicationInfo appliInfo = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            appliInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getInt returns 0 for a missing key, so String.valueOf below then passes "0" as the app
        // key.
        int appKey = appliInfo.metaData.getInt("TrackAppKey");
        String aid = appliInfo.metaData.getString("TrackAid");

        if (TextUtils.isEmpty(aid)) {
            return;
        }
        String cid = appliInfo.metaData.getString("TrackCid");
        // The channel reported by HumeSDK wins, and TrackCid is used only when that channel is
        // empty.
        String channel = HumeSDK.getChannel(mContext);
        if (TextUtils.isEmpty(channel)) {
            channel = cid;
        }
        String pre = appliInfo.metaData.getString("TrackChannel");
        String sub = appliInfo.metaData.getString("TrackSubChannel");
        boolean debug = appliInfo.metaData.getBoolean("TrackDebugger");

        V2Tracking.getInstance().init(mContext, String.valueOf(appKey), aid, channel, pre, sub, debug);
        DodSdkLogger.d(TAG, "Tracking init finish");
    }


    /**
     * Uses the Application rather than mContext, so it does not depend on init. A
     * NameNotFoundException is printed and skips all set-up.
     */
    public static void QiYuInit(Application application) {
        String QiYuAppID = "";
        ApplicationInfo appliInfo = null;
        try {
            // A missing QiYuAppID returns silently before Unicorn is initialised.
            appliInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            QiYuAppID = appliInfo.metaData.getString("QiYuAppID");
            if (TextUtils.isEmpty(QiYuAppID))
                return;

            // options() supplies the notification settings, and GlideImageLoader is built on the
            // same application.
            Unicorn.init(application, QiYuAppID, options(), new GlideImageLoader(application));
            Unicorn.addPushMessageListener(new OnPushMessageListener() {
                @Override
                public void onReceive(IMMessage imMessage, PushMessageExtension pushMessageExtension) {

                }
            });
            Unicorn.toggleNotification(true);// 是否允许SDK弹出通知栏提醒

            DodSdkLogger.d(TAG, "QiYu init finish");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards straight to XHADMethod without testing isDodXHAD or calling checkInit.
     */
    public static void initXHApplication(Application application) {
        XHADMethod.getInstance().applicationInit(application);
    }

    //QiYu
    private static YSFOptions options() {
        // Status-bar notifications get a fresh config whose extra type is MESSAGE. That is the
        // only option set here, and the rest keep YSFOptions defaults.
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationExtraType = NotificationExtraTypeEnum.MESSAGE;
        return options;
    }

}
