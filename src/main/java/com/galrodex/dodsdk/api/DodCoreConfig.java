/*
 * Holds SDK-wide settings as mutable static fields and fills them in at startup. Init first reads
 * host and page addresses from the urlConfig.json asset, then picks the debug or release set and
 * builds the Fcm page addresses from the chosen host. It then queues two server requests through
 * DodSdkEngine, whose callbacks later overwrite the anti-addiction limits and the login, pay and
 * customer-service switches. A td_risk value of 1 in the login reply also starts TDRisk through
 * initTDSDK, which sets TDInitSuccess once a black box comes back. Until those callbacks run,
 * every field keeps the default written here.
 */
package com.galrodex.dodsdk.api;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.tongdun.mobrisk.TDErrorCodeCallback;
import cn.tongdun.mobrisk.TDRisk;
import cn.tongdun.mobrisk.TDRiskCallback;

import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DodCoreConfig {

    /**
     * Base host for requests and for the Fcm page addresses. It starts as the debug host, and Init
     * replaces it with the debug or release host.
     */
    public static String URL = "http://test.apiv2.sdk.example/";

    /**
     * Filled only from captcha_url in the login config reply; it stays empty if that key is
     * absent.
     */
    public static String CaptchaUrl = "";

    /**
     * The Debug and Release host and page fields are defaults. getAssetsConfigUrl overwrites them
     * when the asset parses, before Init chooses between them.
     */
    public static String DebugHostUrl = "http://test.apiv2.sdk.example/";

    public static String ReleaseHostUrl = "http://apiv2.sdk.example/";

    public static String ReleaseXieyiUrl = "http://apiv2.sdk.example/help/notice/service.html";
    public static String DebugXieyiUrl = "http://test.apiv2.sdk.example/help/notice/service.html";

    public static String ReleaseYinSiUrl = "http://apiv2.sdk.example/help/notice/privacy.html";
    public static String DebugYinSiUrl = "http://test.apiv2.sdk.example/help/notice/privacy.html";

    /**
     * XieyiUrl, YinSiUrl and HelpUrl are the active values that Init copies from the chosen debug
     * or release pair.
     */
    public static String XieyiUrl = DebugXieyiUrl;

    public static String YinSiUrl = DebugYinSiUrl;

    public static String ReleaseHelpUrl = "http://apiv2.sdk.example/help/index.html";
    public static String DebugHelpUrl = "http://test.apiv2.sdk.example/help/index.html";

    public static String HelpUrl = DebugHelpUrl;

    public static String FlashAppId = "";
    public static String AppID = "";
    public static String Version = "4.6.4";
    /**
     * Relative paths until Init prefixes them with URL. For example, a URL ending in a slash plus
     * help/fcm.html gives the full page address.
     */
    public static String FcmUrl = "help/fcm.html";
    public static String FcmDetailUrl = "help/fcm_detail.html";
    /**
     * Set from enable_qiyu in the login config; a value of 1 on its own makes isShowKeFuView
     * return true.
     */
    public static int qiyu_Kefu_enable = 0;
    /**
     * Set from nppa_real_name in the Fcm config reply; it stays 0 until that reply is applied.
     */
    public static int nppa_real_name = 0;

    public static int is_can_login = 0; //1 : can login,otherwise:no login

    /**
     * Taken from kefu_url, then replaced by wx_kefu_url when that key is present and non-empty.
     */
    public static String KefuUrl = "";

    public static String qiyu_group_id = "";

    public static String qiyu_vip_group_id = "";

    public static String RefererUrl = "";

    /**
     * Built in getAssetsConfigUrl from ReleaseHostUrl, even when Init later selects the debug
     * host.
     */
    public static String AccountSecurityUrl = "";
    public static boolean isDodLogo = false;
    public static boolean FlashLoginInit = true;//true:login init,otherwise:no init
    public static boolean LoginTypeFlash = true;//true:flash login,otherwise:no flash login
    public static boolean LoginTypeGuest = false;//true:guest login,otherwise:no guest login
    public static boolean LoginTypeMobile = true;//true:mobile  login,otherwise:no  mobile login
    /**
     * Both pay flags only move to true here, when block_pay_type lists wx or alipay; nothing in
     * this class sets them back to false.
     */
    public static boolean HiddenAliPay = false;//true:limit pay,otherwise:no pay
    public static boolean HiddenWxPay = false;//true:limit pay,otherwise:no pay
    /**
     * Default report address, replaced by ReportUrl from the asset when that key is present.
     */
    public static String m_shushuReportUrl = "https://tunnel.report.example/sync_data";
    public static String m_shushuAppId = "";
    public static boolean isDodXHAD = false;//to show ad logo
    public static int HaveTDSDK = 0;//1:have tongdun  sdk,otherwise no
    public static boolean TDInitSuccess = false;//true:可以调用TDriesk执行相关操作,otherwise: need init sdk
    public static String TDPartnerCode = "";
    public static String TDAppKey = ""; //sdk 角色风控对应key

    public static final String MobileLogin = "DodMobileLoginFragment";
    public final static String GuestMobileBind = "DodGuestMobileBindFragment";
    public final static String MobileRegister = "DodMobileRegisterFragment";
    public static final String MobileReSetPassword = "DodMobileReSetPasswordFragment";
    public final static String MobileChange = "DodMobileChangeFragment";
    public final static String MobileUnbind = "DodMobileUnbindFragment";

    /**
     * Defaults are 60 * 60 = 3600 seconds. getFcmCfg replaces each limit only when its key is in
     * the reply.
     */
    public static int guest_total_time = 60 * 60;//游客总游戏时长//秒为单位

    public static int not_adult_normal_online_time = 60 * 60;//未成年人常规在线时长，秒为单位

    /**
     * Bounds taken from elements 0 and 1 of the not_adult_service_interval array; for example, a
     * reply of [8, 22] keeps these defaults.
     */
    public static int not_adult_service_interval_min = 8;
    public static int not_adult_service_interval_max = 22;

    public static int not_adult_holiday_online_time = 60 * 60;
    public static int is_holiday = 0; //0:非节假日,1:节假日

    /**
     * Reads the asset first because it overwrites the Debug and Release fields that the branch
     * below copies; reversing the order would select the built-in defaults. The two config
     * requests are only queued, so this method returns before their results are applied.
     */
    public static void Init(final String appid,boolean isDebug){
        AppID = appid;

        // If DodCache returns null here, the asset read throws inside getAssetsConfigUrl's try
        // block and the defaults are kept.
        Context context = DodCache.getInstance().getApplicationContext();
        getAssetsConfigUrl(context);
        if (isDebug) {
            URL = DebugHostUrl;
            HelpUrl = DebugHelpUrl;
            XieyiUrl = DebugXieyiUrl;
            YinSiUrl = DebugYinSiUrl;
        } else {
            URL = ReleaseHostUrl;
            HelpUrl = ReleaseHelpUrl;
            XieyiUrl = ReleaseXieyiUrl;
            YinSiUrl = ReleaseYinSiUrl;
        }
       // Prefix the relative Fcm paths with the host just chosen.
       FcmUrl = URL + FcmUrl;
       FcmDetailUrl = URL + FcmDetailUrl;
       DodSdkUtils.readDeviceIds();
       getFcmCfg(appid);
       getLoginConfig(appid);
    }

    /**
     * Asks DodUserManager for host data and replaces HelpUrl only when help_url is non-empty. A
     * missing key throws inside the try block and leaves HelpUrl unchanged. Init does not call
     * this method.
     */
    private static void getURL( final String appid){
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                DodUserManager.getInstance().getURL(appid, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            String helpUrl = ((JSONObject)object).getString("help_url");
                            if (!TextUtils.isEmpty(helpUrl)) {
                                HelpUrl = helpUrl;
                                DodSdkLogger.d("DodSDK", "HelpUrl:" + HelpUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(Object object) {
                        DodSdkLogger.d("DodSDK", "" + object);
                    }
                });
            }
        });
    }

    /**
     * Queues the Fcm config request. On success, each known key is copied into its static field,
     * and absent keys keep their current value. A null reply or a failed request changes nothing.
     */
    private static void getFcmCfg(final String appid){
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                DodUserManager.getInstance().getFcmCfg(appid, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject jsonObject = (JSONObject)object;
                        if(jsonObject != null){
                            try {
                                if(jsonObject.has("guest_total_time")) {
                                    guest_total_time = jsonObject.getInt("guest_total_time");
                                }
                                if(jsonObject.has("nppa_real_name")) {
                                    nppa_real_name = jsonObject.getInt("nppa_real_name");
                                    Log.e("DodSDK", "nppa_real_name: " + nppa_real_name);
                                }
                                if(jsonObject.has("not_adult_holiday_online_time")) {
                                    not_adult_holiday_online_time = jsonObject.getInt("not_adult_holiday_online_time");
                                }
                                if(jsonObject.has("not_adult_normal_online_time")) {
                                    not_adult_normal_online_time = jsonObject.getInt("not_adult_normal_online_time");
                                }
                                if(jsonObject.has("not_adult_service_interval")) {
                                    // Element 0 becomes the minimum and element 1 the maximum. An
                                    // array shorter than two throws JSONException, which also
                                    // skips is_holiday because it is parsed later in the same try
                                    // block.
                                    JSONArray array = jsonObject.getJSONArray("not_adult_service_interval");
                                    not_adult_service_interval_min = array.getInt(0);
                                    not_adult_service_interval_max = array.getInt(1);
                                }
                                if(jsonObject.has("is_holiday")) {
                                    is_holiday = jsonObject.getInt("is_holiday");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Object object) {

                    }
                });
            }
        });
    }

    /**
     * Queues the login config request and applies the customer-service, risk SDK, captcha,
     * pay-block and login-block settings from the reply. Every step sits in one try block, so a
     * JSONException at any key skips all later keys. A failed request leaves every field as it
     * was.
     */
    private static void getLoginConfig(final String appid){
        DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                DodUserManager.getInstance().getLoginConfig(appid, new RequestCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject jsonObject = (JSONObject)object;
                        if(jsonObject != null){
                            try {
                                if(jsonObject.has("kefu_url")) {
                                    KefuUrl = jsonObject.getString("kefu_url");
                                }
                                // A non-empty wx_kefu_url takes precedence over the kefu_url read
                                // just above.
                                if(jsonObject.has("wx_kefu_url") && !TextUtils.isEmpty(jsonObject.getString("wx_kefu_url"))) {
                                    KefuUrl = jsonObject.getString("wx_kefu_url");
                                }
                                if(jsonObject.has("enable_qiyu") && !TextUtils.isEmpty(jsonObject.getString("enable_qiyu"))) {
                                    qiyu_Kefu_enable = jsonObject.getInt("enable_qiyu");
                                }

                                if(jsonObject.has("td_risk") && !TextUtils.isEmpty(jsonObject.getString("td_risk"))) {
                                    DodCoreConfig.HaveTDSDK = jsonObject.getInt("td_risk");
                                    // Starting the risk SDK needs an Activity from DodCache in
                                    // order to reach the Application.
                                    if (DodCoreConfig.HaveTDSDK == 1) {
                                        initTDSDK(DodCache.getInstance().getApplicationActivity().getApplication());
                                    }
                                }

                                if(jsonObject.has("qiyu_group_id") && !TextUtils.isEmpty(jsonObject.getString("qiyu_group_id"))) {
                                    qiyu_group_id = jsonObject.getString("qiyu_group_id");
                                }
                                if(jsonObject.has("qiyu_vip_group_id") && !TextUtils.isEmpty(jsonObject.getString("qiyu_vip_group_id"))) {
                                    qiyu_vip_group_id = jsonObject.getString("qiyu_vip_group_id");
                                }
                                if(jsonObject.has("captcha_url")) {
                                    CaptchaUrl = jsonObject.getString("captcha_url");
                                }

                                // Each wx or alipay entry hides that pay option; any other entry
                                // is ignored.
                                if(jsonObject.has("block_pay_type") && jsonObject.has("block_pay_type")) {
                                    JSONArray dataarray = jsonObject.getJSONArray("block_pay_type");
                                    for(int i = 0; i < dataarray.length(); i++){
                                        String paytype = dataarray.getString(i);
                                        if(paytype.equals("wx"))
                                        {
                                            HiddenWxPay = true;
                                        }
                                        if(paytype.equals("alipay"))
                                        {
                                            DodSdkLogger.d("DodSDK", "HiddenAliPay ");
                                            HiddenAliPay = true;
                                        }
                                    }
                                }

                                if(jsonObject.has("block_login_type")) {
                                    JSONArray dataarray = jsonObject.getJSONArray("block_login_type");
                                        // An empty list returns from the callback, so the three
                                        // login flags keep their defaults: flash and mobile on,
                                        // guest off.
                                        if(dataarray.length() <= 0)
                                            return;
                                    boolean hasGuest = false;
                                    for(int i = 0; i < dataarray.length(); i++){
                                        String logintype = dataarray.getString(i);
                                        if(logintype.equals("flash"))
                                        {
                                            LoginTypeFlash = false;
                                        }
                                        if(logintype.equals("guest"))
                                        {
                                            hasGuest = true;
                                            LoginTypeGuest = false;
                                        }
                                        if(logintype.equals("mobile"))
                                        {
                                            LoginTypeMobile = false;
                                        }
                                    }
                                    // Guest login ends up enabled only when the list is non-empty
                                    // and lacks guest. For example, [flash] turns flash off and
                                    // guest on, while [guest] leaves guest off.
                                    if(hasGuest){
                                        LoginTypeGuest = false;
                                    }
                                    else
                                    {
                                        LoginTypeGuest = true;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(Object object) {

                    }
                });
            }
        });
    }

    /**
     * Registers an error-code logger, initializes TDRisk with TDPartnerCode and TDAppKey for the
     * CN region, then requests a black box. TDInitSuccess becomes true only when that callback
     * fires, so code that checks it must allow for the delay. The login config callback calls this
     * when td_risk is 1.
     */
    public static void initTDSDK(Application application){
        TDRisk.setOnErrorCodeListener(new TDErrorCodeCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.d("ContentValues", "errorCode:" + i + ",errorMsg:" + s);
            }
        });

        // Logs only whether the app key is set, never its value.
        Log.d("ContentValues", "TDPartnerCode: " + TDPartnerCode + " TDAppKey set:" + !TextUtils.isEmpty(TDAppKey));
        TDRisk.initWithOptions(application,
                new TDRisk.Builder().partnerCode(TDPartnerCode).appKey(TDAppKey)
                        .country(TDRisk.COUNTRY_CN));

        TDRisk.getBlackBox(new TDRiskCallback() {

            @Override
            public void onEvent(String s) {
                DodSdkLogger.d("DodSDK", "init & get success:" + s);
                TDInitSuccess = true;
            }
        });
    }

    /**
     * Returns the second dot-separated piece of ReleaseHostUrl; for example, a.b.c gives b. A host
     * with no dot is returned whole.
     */
    public static String getReleaseHostUrlStr(){
        String[] strlist = ReleaseHostUrl.split("\\.");
        if(strlist.length >= 2)
            return strlist[1];
        return ReleaseHostUrl;
    }

    /**
     * Reads assets/urlConfig.json one byte at a time and decodes it with the platform default
     * charset. The six host and page keys are required: getString throws on the first missing one,
     * so fields assigned before it keep their new values and the rest keep their defaults.
     * RefererUrl and ReportUrl are optional. A missing file or bad JSON is caught and printed, and
     * Init continues with the defaults.
     */
    private static void getAssetsConfigUrl(Context context){
        try {
            InputStream inputStream = context.getResources().getAssets().open("urlConfig.json");
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                arrayOutputStream.write(ch);
            }
            inputStream.close();

            String jsonString = arrayOutputStream.toString();
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                DebugHostUrl = jsonObject.getString("DebugHostUrl");
                DebugXieyiUrl = jsonObject.getString("DebugXieyiUrl");
                DebugYinSiUrl = jsonObject.getString("DebugYinSiUrl");
                ReleaseHostUrl = jsonObject.getString("ReleaseHostUrl");
                ReleaseXieyiUrl = jsonObject.getString("ReleaseXieyiUrl");
                ReleaseYinSiUrl = jsonObject.getString("ReleaseYinSiUrl");
                Log.e("DodSDK", "getAssetsConfigUrl: " + ReleaseHostUrl);
                DodSdkLogger.d("DodSDK", "ReleaseHostUrl:" + ReleaseHostUrl);

                if (jsonObject.has("RefererUrl")) {
                    RefererUrl = jsonObject.getString("RefererUrl");
                }

                if(jsonObject.has("ReportUrl")) {
                    m_shushuReportUrl = jsonObject.getString("ReportUrl");
                }

                AccountSecurityUrl = ReleaseHostUrl + "help/cancellation/index.html";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True when a customer-service address is known or enable_qiyu was 1. Both values come from
     * the login config, so this returns false until that reply is applied.
     */
    public static boolean isShowKeFuView(){
        if (!TextUtils.isEmpty(KefuUrl) || qiyu_Kefu_enable == 1)
            return true;
        return false;
    }
}
