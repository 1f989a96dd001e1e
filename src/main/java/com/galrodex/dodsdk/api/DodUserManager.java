/*
 * Runs the SDK's account, payment, real-name and play-time (fcm) flows from one singleton. Public
 * request methods send a WebApi call on the DodSdkEngine worker, tag the JSON reply with extra
 * fields, and post it to mHandler on the main looper, where a switch on the message code updates
 * the shared DodSDKUser and notifies the registered listener and the game's callbacks. Login
 * replies go through parseLogin, which fills the user and picks a success path that, unless a
 * password or activation step is pending, sets mIsLogin, passes the login on to the game only
 * while play time remains, and saves the token to preferences. login must run before quickLogin:
 * its readCache loads the saved token that quickLogin sends, and it sets the activity from which
 * the time and real-name screens are opened. pay builds the order list that createOrder sends, and
 * checkPaystateTimer polls the order state until the server reports success or the tick count
 * reaches 90.
 */
package com.galrodex.dodsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.galrodex.dodsdk.callback.DodBindMobCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.callback.DodRealNameCallback;
import com.galrodex.dodsdk.callback.DodUnreadCountChangeCallback;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;
import com.galrodex.dodsdk.view.activity.DodFcmActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.view.activity.DodRealNameActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodFcmFullOnlineTimeFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestUpGradeTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMaskTipsFragment;
import com.galrodex.dodsdk.webapi.WebApi;
import com.galrodex.dodsdk.webapi.WebApiImpl;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import xh.ad.XHADMethod;
import xh.ad.bean.XHRegisterInfo;

/**
 * Kept as one process-wide instance reached through getInstance. The static fields (mDodUser,
 * mContext, mActivity, TimeCount) outlive freeAll, which only drops the instance; the instance
 * fields such as listeners, the cached token and the double-click times start fresh in the next
 * instance.
 */
public class DodUserManager {
    /**
     * Message codes for mHandler: a worker posts the server reply with one of these as msg.what
     * and handleMessage's switch picks the handling. The values must stay distinct across this
     * whole group, including the codes declared further down (11 to 24).
     */
    private static final int MobileVerifyCodeMsg = 1;
    private static final int MobileVerifyPwdMsg = 2;
    private static final int AccountRegisterMsg = 3;
    private static final int AccountLoginMsg = 4;
    private static final int SetPwdMsg = 5;
    private static final int GuestLoginMsg = 6;
    private static final int MobileSendSms = 7;
    private static final int ActiveGameMsg = 8;
    private static final int QuickLoginMsg = 9;
    private static final int MobileLoginCheck = 10;
    private static final int OldMobileSendSms = 15;//旧手机发送验证码
    private static final int CheckOldMobileVerify = 16;// 旧手机号获取信息
    private static final int ChangeMobile = 17;// 旧手机号换绑新手机
    private static final String TAG = "DodSDK";
    private static final int REPORTDATAMSG = 11;
    private static final int MobileGetAccountMsg = 12;//通过手机号获取用户信息
    private static final int MobileBindMsg = 13;//手机号绑定
    /**
     * The single user record shared by every method and handed out by getDodUser. Being static
     * final it is never replaced; logout, login failures and freeAll reset its fields in place
     * with initDodSDKUser, so a reference kept by a caller always sees the current user.
     */
    private static final DodSDKUser mDodUser = new DodSDKUser();
    /**
     * Application context, filled lazily by getInstance from DodCache. While it is null,
     * saveCache, saveLoginType and readCache return without touching preferences and getLoginType
     * returns 0.
     */
    private static Context mContext = null;//ApplicationContext
    /**
     * Last activity handed to login or showUserCenter. The anti-addiction and real-name screens
     * (checkFcm, onLineTimeTips, NeedShowRealName and the real-name replies) are started from it,
     * so one of those two entry points has to run first.
     */
    private static Activity mActivity = null;
    /**
     * Order parameters for the current purchase. pay clears and refills it; createOrder,
     * getWxCreateOrderH5Url and getParamList each append a uin pair to it on every call rather
     * than replacing one.
     */
    private final List<Pair<String, String>> mListParams = new ArrayList<>(0);
    /**
     * True only after a success path finishes without a pending password or activation step;
     * logout, loginInit and both failure handlers set it back to false.
     */
    private boolean mIsLogin = false;
    /**
     * Taken from the reply's reg_account flag in parseLogin; the AccountRegisterMsg case adds
     * reg_account 1 to its reply, so a fresh name/password registration reads as true.
     */
    private boolean mIsRegLogin = false;
    private WebApi mWebApi;
    /**
     * Screen-side listener for request results, set through setUserEventListener.
     */
    private DodUserEventListener mUserEvent;
    /**
     * Game-side callback: told of logins (only while play time remains), of cancels and of
     * logouts.
     */
    private DodLoginCallback mLoginCallback;

    /**
     * Older pay listener; onPayCancel and onPaySuccess notify it alongside mDodPayCallback.
     */
    private DodPayEventListener mPayEvent;//支付回调
    /**
     * Last parsed total recharge, used by QiYuConfig to choose the service level; it keeps its
     * value between calls when the role info has no recharge string.
     */
    private int cumulativeRecharge;//累计充值金额
    private String title;

    private DodPayCallback mDodPayCallback;//支付结果回调接口
    private DodBindMobCallback mDodBindMobCallback;

    /**
     * Counter saved to preferences under KEY; the REPORTDATAMSG case sets it back to 0 and saves
     * it once a report succeeds.
     */
    private volatile int dataReportNum;
    /**
     * Allowed play time from getAllTime, in the same unit as mDailyOnlineTime; left time is
     * computed as this minus mDailyOnlineTime wherever it is stored.
     */
    private int mCanOnlineTime;
    /**
     * Time played today as reported by the server, read from login replies of fcm accounts and
     * from upLeftGameTime replies; reset to 0 by logout, loginInit and onLoginFailed.
     */
    private int mDailyOnlineTime;
    /**
     * Token loaded from preferences by readCache. quickLogin sends it to the server and parseLogin
     * copies it onto the user for quick logins; logout and both failure handlers empty it.
     */
    private String mCachedToken = "";
    /**
     * Password to remember for the user. The request methods set it from their save flag before
     * the reply is handled, and parseLogin copies it onto mDodUser, with an empty string when
     * nothing is to be saved.
     */
    private String mLoginPwd = "";
    private static final int SetRealName = 14;//实名认证
    /**
     * Seconds counted by the pay-state timer: each tick adds 5 and the timer stops at 90. It is
     * static, and checkPaystateTimer sets it back to 0 when a new timer starts.
     */
    private static int TimeCount = 0;//轮询倒计时
    private static final int GetToken = 18;//验证号码获取token
    private static final int FlashVerify = 19;//本机认证
    private static final int RegMobileAccount = 20;//手机号注册
    private static final int GetRealNameState = 21;//是否实名
    private static final int SetNppaRealName = 22;//拉起实人认证
    private static final int NppaRealNameReport = 23;//实人认证上传
    private static final int VerifyTenCentCode = 24;//腾讯验证码校验
    /**
     * Created by the first getInstance call and set back to null by freeAll.
     */
    private static DodUserManager mInstance;
    private DodRealNameCallback mDodRealNameCallback;
    private DodUnreadCountChangeCallback mDodUnReadMsgCallback;//七鱼未读消息监听接口

    /**
     * Only getInstance calls this, so one manager exists at a time; init must run here because
     * every request method uses mWebApi without creating it.
     */
    private DodUserManager() {
        DodSdkLogger.i(TAG, "this is dodUserManager");
        init();

    }

    private void onVerifyCode(int ret, String info, DodSDKUser user) {
        Log.e(TAG, "ret: " + ret + ",info:" + info);
    }

    /**
     * synchronized so that two threads calling at once cannot create two managers. The context is
     * looked up on every call while still null, so it is picked up once DodCache has it even if
     * the manager was built earlier. After freeAll a call here builds a new manager with fresh
     * instance fields.
     */
    public static synchronized DodUserManager getInstance() {
        if (null == mInstance) {
            mInstance = new DodUserManager();
        }
        //获取全局Application Context
        if (mContext == null) {
            mContext = DodCache.getInstance().getApplicationContext();
        }
        return mInstance;
    }

    private void init() {
        mWebApi = new WebApiImpl();
    }

    /**
     * Reports the last parsed reg_account flag; it stays set until logout, loginInit or a login
     * failure clears it.
     */
    public boolean isRegLogin() {
        return mIsRegLogin;
    }

    /**
     * Opens the login screen. The custom params and activity are stored before the double-click
     * guard, so a rejected click still replaces them; the params are later handed back to the game
     * in the login callbacks and onLoginCancel.
     */
    public void login(Activity act, Object customParams) {
        mLoginCustomParams = customParams;
        mActivity = act;
        // Double-click guard: a call within BLANK_TIME (2000 ms) of the last accepted one is
        // dropped. Example: accepted at t=10000, a call at t=11500 gives 1500 < 2000 and returns,
        // one at t=12100 gives 2100 and goes through. Math.abs also drops calls when the clock
        // moved back by less than 2000 ms.
        if (Math.abs(System.currentTimeMillis() - loginClickTime) < BLANK_TIME) {
            DodSdkLogger.d(TAG, "avoid double click!");
            return;
        }
        loginClickTime = System.currentTimeMillis();
        // Loads the saved token into mCachedToken before the screen opens, so quickLogin called
        // from that screen has it to send.
        readCache();
        if (null != mActivity) {
            Intent intent = new Intent(mActivity, DodLoginActivity.class);
            mActivity.startActivity(intent);
        }

    }

    /**
     * Shows the account screen when logged in, otherwise the login screen. clickTime is shared
     * with pay, so a pay within 2000 ms after opening this screen is dropped as a double click,
     * and the other way round.
     */
    public void showUserCenter(Activity activity) {
        mActivity = activity;
        if (Math.abs(System.currentTimeMillis() - clickTime) < BLANK_TIME) {
            DodSdkLogger.d(TAG, "avoid double click!");
            return;
        }
        clickTime = System.currentTimeMillis();
        if (null != mActivity) {
            // isLogined only turns true after a full success path, so a login stopped for a
            // password or activation step still opens the login screen.
            if (DodUserManager.getInstance().isLogined()) {
                Intent intent = new Intent(mActivity, DodAccountActivity.class);
                mActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(mActivity, DodLoginActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Opens the payment screen for one order described by data. Not being logged in or an unusable
     * order is reported through onPayCancel, with a string-resource name as the code.
     */
    public void pay(Activity activity, JSONObject data) {
        DodSdkLogger.i(TAG, "pay");
        if (!isLogined()) {
            onPayCancel("dodsdk_pay_not_login", "");
            return;
        }
        // This early check only applies when a DodPayEventListener is registered. Without one, a
        // null data reaches data.getString below, throws inside the try, and the catch reports the
        // same code.
        if (data == null && null != mPayEvent) {
            onPayCancel("dodsdk_pay_pay_info_empty", "");
            return;
        }
        //避免短时间重复点击
        if (Math.abs(System.currentTimeMillis() - clickTime) < BLANK_TIME) {
            DodSdkLogger.d(TAG, "avoid double click!");
            return;
        }
        clickTime = System.currentTimeMillis();
        // The order parameters are rebuilt for every pay call. They are cleared after the
        // double-click check, so a rejected second click keeps the pending order's list.
        mListParams.clear();

        //拉充值界面
        try {
            Intent intent = new Intent(activity, DodPayActivity.class);
            // org.json's getString throws JSONException when a key is absent, so each of these six
            // keys is required; a missing one lands in the catch and the order is cancelled with
            // dodsdk_pay_pay_info_empty before anything is added to the freshly cleared
            // mListParams.
            String productId = data.getString("product_id");
            String app_order_id = data.getString("app_order_id");
            String price = data.getString("price");
            String product_name = data.getString("product_name");
            String product_number = data.getString("product_number");
            String extra_info = data.getString("extra_info");

            // These four pairs are what createOrder and getWxCreateOrderH5Url later send;
            // product_number and extra_info only travel to the pay screen as extras.
            mListParams.add(Pair.create("app_order_id", app_order_id));
            mListParams.add(Pair.create("productid", productId == null ? "1" : productId));
            mListParams.add(Pair.create("price", price));
            mListParams.add(Pair.create("product_name", product_name));
            intent.putExtra("app_order_id", app_order_id);
            intent.putExtra("price", price + "");
            intent.putExtra("product_name", product_name + "");
            intent.putExtra("product_number", product_number);
            intent.putExtra("extra_info", extra_info);

            // For fcm accounts the server is asked first whether this order may be created. The
            // check runs on the DodSdkEngine worker; its ret and info are attached as checkFcm and
            // FcmInfo for the pay screen to act on, and the screen is started from that worker. If
            // the reply is null the screen is not opened.
            if (DodUserManager.mDodUser.getIsFcm()) {
                DodSdkEngine.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = mWebApi.checkCanCreateOrder(
                                        mDodUser.getUin(), productId, price, product_name);
                                if (jsonObject != null) {
                                    int ret = getJsonRet(jsonObject);
                                    String info = getJsonInfo(jsonObject);
                                    intent.putExtra("checkFcm", ret);
                                    intent.putExtra("FcmInfo", info);
                                    DodSdkLogger.e("fcm", "check fcm pay ret:" + ret);
                                    activity.startActivity(intent);
                                }
                            }
                        });
            } else {
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DodUserManager.getInstance().onPayCancel("dodsdk_pay_pay_info_empty", "");
        }
    }

    /**
     * Polls the order's state every 5000 ms, starting at once. TimeCount is raised before each
     * check, so ticks at 5, 10 ... 85 each query the server (17 queries) and the tick that reaches
     * 90 cancels the timer. checkPayState cancels it earlier when the server answers ret 0.
     */
    public void checkPaystateTimer(final String order_id) {
        TimeCount = 0;
        Timer payTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                TimeCount += 5;//计数
                DodSdkLogger.d(TAG, "TimeCount :" + TimeCount);
                if (TimeCount >= 90) {
                    payTimer.cancel();
                } else {
                    DodUserManager.getInstance().checkPayState(order_id, payTimer);
                }

            }
        };
        payTimer.scheduleAtFixedRate(task, 0, 5 * 1000);
    }

    /**
     * Sends the order built by pay to the server for the chosen platform; the result arrives
     * through callback. It has its own double-click time, so choosing a payment platform right
     * after pay is not blocked by pay's clickTime.
     */
    public void createOrder(final Activity activity, final String platform,
            final RequestCallback callback) {
        DodSdkLogger.i(TAG, "createOrder: " + platform);
        //避免短时间重复点击
        if (Math.abs(System.currentTimeMillis() - clickTimeOrder) < BLANK_TIME) {
            DodSdkLogger.d(TAG, "avoid double click!");
            return;
        }
        clickTimeOrder = System.currentTimeMillis();
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mListParams == null)
                            return;
                        // uin is appended on the worker right before sending; the list is the one
                        // pay filled, shared with the other order methods.
                        mListParams.add(Pair.create("uin", mDodUser.getUin()));
                        mWebApi.createOrder(platform, mListParams, callback);
                    }
                });
    }

    /**
     * Builds the order URL synchronously on the caller's thread from the same list, after
     * appending the user's uin.
     */
    public String getWxCreateOrderH5Url(String platform) {
        if (mListParams == null) {
            return "";
        }
        mListParams.add(Pair.create("uin", mDodUser.getUin()));
        return mWebApi.getCreateOrderUrl(platform, mListParams);
    }

    /**
     * Returns the live list, not a copy, after appending uin; changes made by the caller show up
     * in later createOrder calls.
     */
    public List<Pair<String, String>> getParamList() {
        mListParams.add(Pair.create("uin", mDodUser.getUin()));
        return mListParams;
    }

    public boolean isLogined() {
        return mIsLogin;
    }

    /**
     * Asks the server about the number set through setLoginPhoneNum. The Type tag marks the reply
     * as coming from the login screen so the listener can tell it apart from other code requests.
     * The countdown start is recorded on the caller's thread straight away; the MobileLoginCheck
     * case clears it to 0 when ret is not 0.
     */
    public void mobileLoginCheck() {
        shushuDataReport("dod_mobile_login_check");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileLoginCheck(getLoginPhoneNum());
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("Type", "DodMobileLoginFragment");//登录页发送验证码，type为DodMobileLoginFragment，用于区别获取解绑手机号验证码
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(MobileLoginCheck, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    /**
     * Sends a code to the login number, but its reply goes out as MobileGetAccountMsg, so the
     * listener hears about it through onGetAccountMsg rather than onSendSms, and no countdown time
     * is recorded.
     */
    public void mobileSendGetAccountSms() {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileSendSms(getLoginPhoneNum());
                        if (jsonObject != null) {
                            mHandler.obtainMessage(MobileGetAccountMsg, jsonObject).sendToTarget();

                        }
                    }
                });
    }

    /**
     * Binds number to the logged-in account with the user's token. The number is added to the
     * reply as bindmobile so that the MobileBindMsg case can store it and pass it to
     * onBindMobSuccess when ret is 0.
     */
    public void bindMobileVerifyCode(final String number, final String code) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.bindMobileVerifyCode(number, code, mDodUser.getToken());
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("bindmobile", number);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(MobileBindMsg, jsonObject).sendToTarget();

                        }
                    }
                });
    }

    /**
     * Registers an account by mobile number, code and password. When the reply's ret is 0 the
     * RegMobileAccount case runs parseLogin on it, so a successful registration also logs the user
     * in; otherwise the listener gets onRegMobileAccount.
     */
    public void regMobileAccount(final String mobile, final String code, final String pwd) {
        shushuDataReport("dod_re_mobile_account");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.RegMobileAccount(mobile, code, pwd);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(RegMobileAccount, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Asks whether the token's account has submitted real-name data; the reply goes to the
     * listener's onCheckRealNameMsg without changing the user.
     */
    public void GetRealNameState() {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.getRealNameState(mDodUser.getToken());
                        if (jsonObject != null) {
                            mHandler.obtainMessage(GetRealNameState, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Sends a real-name report; parseLogin calls it with 1 and the login time in seconds when
     * DodCoreConfig.nppa_real_name is 1. The NppaRealNameReport case only logs the outcome and
     * reports it.
     */
    public void ReportRealName(final int realname, final int time, final String token) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.ReportRealName(realname, time, token);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(NppaRealNameReport, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Submits name and ID number for verification. The reply's is_not_adult and is_can_login
     * values are applied on the worker thread, before the SetNppaRealName case runs, so the checks
     * below already see them.
     */
    public void setNppaRealName(final String name, final String certId) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject =
                                mWebApi.setNppaRealName(
                                        mDodUser.getToken(), name, certId);
                        if (jsonObject != null) {
                            try {
                                // Echoed into the reply so the handler can copy them onto the user
                                // once verification is accepted.
                                jsonObject.put("realname", name);
                                jsonObject.put("idcard", certId);

                                if (jsonObject.has("is_not_adult")) {
                                    // is_not_adult 1 marks a minor; absent keys leave the stored
                                    // values as they were.
                                    mDodUser.setIsNotAdult(jsonObject.getInt("is_not_adult") == 1);
                                }
                                if (jsonObject.has("is_can_login")) {
                                    DodCoreConfig.is_can_login = jsonObject.getInt("is_can_login");
                                }
                                int ret = jsonObject.getInt("ret");
                                if (ret == 0) {
                                    // The single & is Java's non-short-circuit boolean AND; all
                                    // three operands are evaluated and the outcome matches &&. An
                                    // fcm minor who may not play now (is_can_login 0) gets the
                                    // full-online-time screen, one who may (is_can_login 1) has
                                    // the left time recomputed.
                                    if (mDodUser.getIsFcm() & DodCoreConfig.is_can_login == 0 &
                                            mDodUser
                                                    .getIsNotAdult()) {
                                        DodSdkLogger.d(TAG,
                                                "is_can_login true    ");
                                        Intent intent = new Intent(mActivity, DodRealNameActivity.class);
                                        intent.putExtra("uiname", DodFcmFullOnlineTimeFragment.class.getName());
                                        mActivity.startActivity(intent);
                                    } else if (mDodUser.getIsFcm() & DodCoreConfig.is_can_login == 1 &
                                            mDodUser
                                                    .getIsNotAdult()) {
                                        DodSdkLogger.d(TAG,
                                                "is_can_login true ,IsNotAdult");
                                        getInstance().getCanOnlineTime();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Posted even when parsing above threw, so the handler always receives
                            // a non-null reply here.
                            mHandler.obtainMessage(SetNppaRealName, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Decides which anti-addiction step follows: an fcm minor with is_can_login 0, or a user still
     * needing real-name data, gets the full-online-time screen; anyone else has the left game time
     * recomputed. Static, but it reads mActivity, so login or showUserCenter must have set it.
     */
    public static void checkFcm() {
        if (mDodUser.getIsFcm() && getInstance().getIsNotAdult() && DodCoreConfig.is_can_login == 0) {
            Intent intent = new Intent(mActivity, DodRealNameActivity.class);
            intent.putExtra("uiname", DodFcmFullOnlineTimeFragment.class.getName());
            mActivity.startActivity(intent);
        } else if (mDodUser.getNeedSetReal()) {
            Intent intent = new Intent(mActivity, DodRealNameActivity.class);
            intent.putExtra("uiname", DodFcmFullOnlineTimeFragment.class.getName());
            mActivity.startActivity(intent);
        } else {
            Log.e(TAG, "checkFcm: ");
            getInstance().getCanOnlineTime();
        }
    }

    //实名认证
    public void setRealName(final String name, final String certId) {
        shushuDataReport("set_real_name");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject =
                                mWebApi.setRealName(
                                        mDodUser.getLoginName(), name, certId, mDodUser.getToken());
                        if (jsonObject != null) {
                            try {
                                if (jsonObject.has("is_not_adult")) {
                                    mDodUser.setIsNotAdult(jsonObject.getInt("is_not_adult") == 1);
                                }
                                if (jsonObject.has("is_can_login")) {
                                    DodCoreConfig.is_can_login = jsonObject.getInt("is_can_login");
                                }
                                jsonObject.put("realname", name);
                                jsonObject.put("idcard", certId);
                                int ret = jsonObject.getInt("ret");
                                Log.d(TAG, "ret: " + ret);
                                if (ret == 0) {
                                    if (mDodUser.getIsFcm() & DodCoreConfig.is_can_login == 0 &
                                            mDodUser
                                                    .getIsNotAdult()) {
                                        DodSdkLogger.d(TAG,
                                                "is_can_login true    ");
                                        Intent intent = new Intent(mActivity, DodRealNameActivity.class);
                                        intent.putExtra("uiname", DodFcmFullOnlineTimeFragment.class.getName());
                                        mActivity.startActivity(intent);
                                    } else if (mDodUser.getIsFcm() & DodCoreConfig.is_can_login == 1 &
                                            mDodUser
                                                    .getIsNotAdult()) {
                                        DodSdkLogger.d(TAG,
                                                "is_can_login true ,IsNotAdult");
                                        getInstance().getCanOnlineTime();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(SetRealName, jsonObject).sendToTarget();
                        }

                    }
                });
    }

    /**
     * Passes the request straight to WebApi.getCanOnlineTime; nothing here stores the result.
     */
    public void getFcmCfg(String from, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.getCanOnlineTime(from, callback);
        }
    }

    /**
     * Decides whether the game may be told about a login. Non-fcm users and verified adults pass
     * at once. For the rest the allowance is recomputed and the user is refused when 60 or less is
     * left. Example: allowance 5400, played 5350, left 50, so false; played 5000, left 400, so
     * true.
     */
    public boolean hasOnlineTime() {
        boolean is_can_online = true;
        if (!mDodUser.getIsFcm()) {
            return true;
        }
        // DodCoreConfig.nppa_real_name selects which verification field counts: needSetReal when
        // it is 0, the nppa state otherwise, where a state of 0 is treated like an unverified
        // user.
        if (DodCoreConfig.nppa_real_name == 0) {
            if (!mDodUser.getNeedSetReal() && !mDodUser.getIsNotAdult()) {
                return true;
            }
        } else {
            if (mDodUser.getNppaRealNameState() != 0 && !mDodUser.getIsNotAdult()) {
                return true;
            }
        }
        mCanOnlineTime = getAllTime();

        if (mCanOnlineTime - mDailyOnlineTime <= 60) {
            is_can_online = false;
        }
        return is_can_online;
    }

    /**
     * Refreshes the user's left game time. Only logged-in fcm users are handled, and of those only
     * unverified users or minors get a new value; verified adults keep whatever was stored before.
     * The local flag marks the limited users.
     */
    public void getCanOnlineTime() {
        if (!isLogined()) {
            return;
        }
        if (!mDodUser.getIsFcm()) {
            return;
        }
        mCanOnlineTime = getAllTime();
        boolean is_can_online = false;
        if (DodCoreConfig.nppa_real_name == 0) {
            if (mDodUser.getNeedSetReal() || mDodUser.getIsNotAdult()) {
                is_can_online = true;
            }
        } else {
            if (mDodUser.getNppaRealNameState() == 0 || mDodUser.getIsNotAdult()) {
                is_can_online = true;
            }
        }
        if (is_can_online) {
            mDodUser.setLeftGameTime(mCanOnlineTime - mDailyOnlineTime);
        }
    }

    /**
     * True means play is allowed now: onLineTimeTips shows its not-in-login-time toast when this
     * returns false. Users with no pending real-name step who are not minors are always allowed;
     * everyone else follows the server's is_can_login, taken from login, real-name and
     * upLeftGameTime replies.
     */
    public Boolean isInNotLoginTime() {
        if (!mDodUser.getNeedSetReal() && !mDodUser.getIsNotAdult()) {
            return true;
        }

        Calendar c = Calendar.getInstance();
        c.get(Calendar.HOUR_OF_DAY);
        if (DodCoreConfig.is_can_login == 1) {
            Log.e("dodsdk", "time in login:true");
            return true;
        } else {
            Log.e("dodsdk", "time in login:false");
            return false;
        }

    }

    /**
     * Works out today's allowance: 0 when the server says play is not allowed now,
     * guest_total_time for unverified users, and otherwise one of the two minor allowances chosen
     * by weekday. Verification is judged the same way as in hasOnlineTime.
     */
    private int getAllTime() {
        Calendar c = Calendar.getInstance();
        c.get(Calendar.HOUR_OF_DAY);

        if (DodCoreConfig.is_can_login == 0) {
            return 0;
        }

        if (DodCoreConfig.nppa_real_name == 0) {
            if (mDodUser.getNeedSetReal()) {
                return DodCoreConfig.guest_total_time;
            }
        } else {
            if (mDodUser.getNppaRealNameState() == 0) {
                return DodCoreConfig.guest_total_time;
            }
        }

        c.setTime(c.getTime());

        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so after subtracting 1 Sunday
        // is 0 and Saturday is 6, and both get the holiday allowance. Example: a Wednesday gives 4
        // - 1 = 3, the normal allowance.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek < 0) {
            dayOfWeek = 0;
        }

        if (dayOfWeek == 0 || dayOfWeek == 6) {
            return DodCoreConfig.not_adult_holiday_online_time;
        }
        return DodCoreConfig.not_adult_normal_online_time;
    }

    /**
     * Requests a code for binding phoneNumber. type is echoed back in the reply and handed to the
     * listener's onSendSms so the requesting screen can recognise its answer. A failed request
     * clears the countdown time so the user can ask again at once.
     */
    public void bindMobileSendSms(final String phoneNumber, String type) {
        shushuDataReport("dod_bind_mobile_send_sms");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.bindMobileSendSms(phoneNumber);
                        if (jsonObject != null) {
                            int ret = getJsonRet(jsonObject);
                            if (ret != 0) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            try {
                                jsonObject.put("Type", type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(MobileSendSms, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    //旧手机发送验证码
    public void oldMobileSendSms(final String phoneNumber, final String type) {
        shushuDataReport("dod_old_mobile_send_sms");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.OldMobileSendSms(phoneNumber);
                        if (jsonObject != null) {
                            int ret = getJsonRet(jsonObject);
                            try {
                                jsonObject.put("Type", type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ret != 0) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            mHandler.obtainMessage(MobileSendSms, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    //旧手机输入验证码获取用户绑定手机号
    public void oldBindMobileVerifyCode(final String phoneNumber, final String code) {
        shushuDataReport("dod_old_bind_mobile_verify_code");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.OldBindMobileVerifyCode(phoneNumber, code);
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("bindmobile", phoneNumber);
                                mDodUser.setBindPhone(phoneNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(CheckOldMobileVerify, jsonObject).sendToTarget();

                        }
                    }
                });
    }

    /**
     * Moves the binding from oldPhone to phoneNumber using the user's token. The new number is
     * echoed as newbindmobile so the ChangeMobile case can store it as the bound phone on success.
     */
    public void oldMobileChangeToNewMobile(final String phoneNumber, final String code,
            final String oldPhone) {
        shushuDataReport("dod_old_mobile_change_to_new_mobile");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject =
                                mWebApi.OldMobileChangeNewMobile(phoneNumber, code,
                                        mDodUser.getToken(), oldPhone);
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("newbindmobile", phoneNumber);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(ChangeMobile, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Requests a code for the password-reset flow; the fixed Type tag names that screen so the
     * listener can route the onSendSms reply to it.
     */
    public void mobileSendSms(final String mobile) {
        shushuDataReport("dod_mobile_send_sms");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileSendSms(mobile);
                        if (jsonObject != null) {
                            int ret = getJsonRet(jsonObject);
                            if (ret != 0) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            try {
                                jsonObject.put("Type", "DodMobileReSetPasswordFragment");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(MobileSendSms, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    /**
     * Checks a password-reset code. The reply is posted as MobileSendSms without a Type tag, so
     * the handler's getString("Type") throws, is caught, and the listener gets an empty type. A
     * failed check also clears the countdown time.
     */
    public void findpwdCode(final String mobile, final String verifycode) {
        shushuDataReport("dod_find_pwd_code");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.findAccountPwdCode(mobile, verifycode);
                        if (jsonObject != null) {
                            int ret = getJsonRet(jsonObject);
                            if (ret != 0) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            mHandler.obtainMessage(MobileSendSms, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    /**
     * Same request as mobileSendSms but without the Type tag and without an event report, so the
     * listener's onSendSms receives an empty type.
     */
    public void mobileSendVCode(final String mobile) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileSendSms(mobile);
                        if (jsonObject != null) {
                            int ret = getJsonRet(jsonObject);
                            if (ret != 0) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            mHandler.obtainMessage(MobileSendSms, jsonObject).sendToTarget();
                        }
                    }
                });
        mLastGetVerifyCodeTime = new Date().getTime();
    }

    /**
     * Logs in with a code sent to the number set through setLoginPhoneNum; the reply goes through
     * parseLogin's mobile-code path.
     */
    public void mobileVerifyCode(final String code) {
        shushuDataReport("dod_mobile_verify_code");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileVerifyCode(getLoginPhoneNum(), code);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(MobileVerifyCodeMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Same server check as mobileVerifyCode but for an explicit number, and routed to the GetToken
     * case, which hands the raw reply to onGetToken instead of logging the user in.
     */
    public void mobileVerifyCodeGetToken(final String mobile, final String code) {
        shushuDataReport("dod_mobile_verify_code_get_token");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileVerifyCode(mobile, code);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(GetToken, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    //一键登录
    public void mobileFlashLogin(final String token) {
        shushuDataReport("dod_mobile_flash_login");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileFlashLogin(token);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(FlashVerify, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    //腾讯验证码页面验证接口
    public void VerifyCode(final String randstr, final String ticket, final String UiName) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        String phoneNum = getLoginPhoneNum();
                        if (UiName.equals("DodMobileUnbindFragment")) {
                            phoneNum = getBindPhone();
                        } else if (UiName.equals("DodMobileChangeFragment")) {
                            phoneNum = getNewBindMobileNum();
                        }
                        JSONObject jsonObject = mWebApi.VerificationCode(randstr, ticket, phoneNum);
                        if (jsonObject != null) {
                            try {
                                jsonObject.put("UIName", UiName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.obtainMessage(VerifyTenCentCode, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Logs in by code for phoneNumber. With forgetPwd the reply is marked
     * mobile_need_set_pwd_force 1 unless the server sent its own value, so parseLogin sets
     * ForceSetPwd and onMobileCodeLoginSuccess stops at onNeedSetMobilePwd instead of completing
     * the login.
     */
    public void mobileVVerifyCode(final String phoneNumber, final String code,
            final boolean forgetPwd) {
        shushuDataReport("dod_mobile_verify_vode");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileVerifyCode(phoneNumber, code);
                        if (jsonObject != null) {
                            if (forgetPwd) {
                                if (!jsonObject.has("mobile_need_set_pwd_force")) {
                                    try {
                                        jsonObject.put("mobile_need_set_pwd_force", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            mHandler.obtainMessage(MobileVerifyCodeMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Logs in with the login number and a password. The password is kept for the user only when
     * ret is 0 and save is set; the handler marks the reply with logintype 2 so onLoginSuccess
     * saves that type.
     */
    public void mobileVerifyPwd(final String pwd, final boolean save) {
        shushuDataReport("dod_mobile_verify_pwd");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.mobileLogin(getLoginPhoneNum(), pwd);
                        if (jsonObject != null) {
                            if (getJsonRet(jsonObject) == 0 && save) {
                                mLoginPwd = pwd;
                            } else {
                                mLoginPwd = "";
                            }
                            mHandler.obtainMessage(MobileVerifyPwdMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Registers a name/password account; the password is kept under the same rule as
     * mobileVerifyPwd. The AccountRegisterMsg case marks the reply reg_account 1 before parsing
     * it, so isRegLogin becomes true.
     */
    public void accountRegister(final String account, final String pwd, final boolean save) {
        shushuDataReport("dod_account_register");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.normalRegAccount(account, pwd);
                        if (jsonObject != null) {
                            if (getJsonRet(jsonObject) == 0 && save) {
                                mLoginPwd = pwd;
                            } else {
                                mLoginPwd = "";
                            }
                            mHandler.obtainMessage(AccountRegisterMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Logs in by account name and password. Here the password is kept whenever save is true,
     * whatever ret says; parseLogin only copies it onto the user for ret 0, and the next login
     * request sets it again.
     */
    public void accountLogin(final String account, final String pwd, final Boolean save) {

        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.normalLogin(account, pwd);
                        if (jsonObject != null) {
                            DodSdkLogger.i(TAG, "rebelmfdsafd pwd" + save);
                            if (save) {
                                mLoginPwd = pwd;
                            } else {
                                mLoginPwd = "";
                            }
                            mHandler.obtainMessage(AccountLoginMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Sets a password for uin with token. The reply is posted even when null; the handler drops
     * null replies, so then the listener hears nothing. On ret 0 the SetPwdMsg case clears
     * ForceSetPwd.
     */
    public void setPassword(final String uin, final String token, final String pwd) {
        shushuDataReport("dod_set_password");

        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mDodUser != null) {
                            JSONObject jsonObject = mWebApi.setPassword(token, uin, pwd);
                            if (jsonObject != null) {
                                getJsonRet(jsonObject);
                            }
                            mHandler.obtainMessage(SetPwdMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Clearing mLoginPwd first means parseLogin stores an empty password unless the reply carries
     * guest_account_pwd. The reply takes the guest path, which sets mIsLogin without the password
     * or activation checks.
     */
    public void guestLogin() {
        shushuDataReport("dod_guest_login");
        mLoginPwd = "";
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.guestLogin();
                        if (jsonObject != null) {
                            mHandler.obtainMessage(GuestLoginMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Checks the token saved by the last login with the server. Without one the quick login fails
     * at once, posted to the handler because the screen calling this is still creating its view.
     */
    public void quickLogin() {
        shushuDataReport("dod_quick_login_msg");
        // Copied into a local so the worker sends the token as it was when the call was made, even
        // if logout or a failure empties the field meanwhile.
        final String token = mCachedToken;
        if (TextUtils.isEmpty(token)) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            onQuickLoginFailed();
                        }
                    });
            return;
        }
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.checkLogin(token);
                        if (jsonObject != null) {
                            mHandler.obtainMessage(QuickLoginMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Activates the game for the user's uin with activeCode. On ret 0 the ActiveGameMsg case
     * clears NeedActive and runs onLoginSuccess with login type 0, finishing a login that
     * onNeedActive had paused.
     */
    public void activeGame(final String activeCode) {
        shushuDataReport("dod_active_game");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject =
                                mWebApi.activeGame(activeCode, mDodUser.getUin());
                        if (jsonObject != null) {
                            mHandler.obtainMessage(ActiveGameMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Looks up the account bound to mobile; the reply reaches the listener through
     * onGetAccountMsg.
     */
    public void findAccount(final String mobile) {
        shushuDataReport("dod_find_account");
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.findAccount(mobile, "");
                        if (jsonObject != null) {
                            mHandler.obtainMessage(MobileGetAccountMsg, jsonObject).sendToTarget();
                        }
                    }
                });
    }

    /**
     * Sends a data point 100 ms later on the worker. Replies for the DodLoginOpen key stop here;
     * others go to REPORTDATAMSG, even when null, where null replies are dropped and a ret of 0
     * resets the stored counter.
     */
    public void dataReport(final String key, final Integer point) {
        DodSdkEngine.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mWebApi.dataReport(key, point, mDodUser.getUin());
                        if (jsonObject != null) {
                            Log.d(TAG, jsonObject.toString());
                        }
                        // Checked after the request, so DodLoginOpen reports are still sent; only
                        // their reply is kept out of the handler.
                        if ("DodLoginOpen".equals(key)) {
                            return;
                        }
                        mHandler.obtainMessage(REPORTDATAMSG, jsonObject).sendToTarget();

                    }
                }, 100);
    }

    /**
     * Reports role info for the current uin 100 ms later; the reply is not used.
     */
    public void roleInfoDataReport() {
        DodSdkEngine.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebApi.roleInfoDataReport(mDodUser.getUin());
                    }
                }, 100);
    }

    /**
     * Reports an event with ret 0.
     */
    public void shushuDataReport(String event_name) {
        shushuDataReport(event_name, 0);
    }

    /**
     * The start time is formatted on the caller's thread, in the device's default time zone, so it
     * records when the event happened rather than when the delayed task runs. The task maps the
     * known event names to their ids; any other name is sent with an empty id.
     */
    public void shushuDataReport(final String event_name, final int ret) {
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date();
        String event_start_time = sdf.format(date);
        DodSdkEngine.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        String event_id = "";
                        // Java's switch on a String compares with equals, so the match is exact
                        // and case-sensitive.
                        switch (event_name) {
                            case "dod_event_sdk_login_pull_up_succ":
                                event_id = "270";
                                break;
                            case "dod_event_sdk_account_reg_succ":
                                event_id = "370";
                                break;
                            case "dod_event_sdk_account_pull_up_succ":
                                event_id = "320";
                                break;
                            case "dod_event_sdk_account_login_succ":
                                event_id = "340";
                                break;
                            case "dod_event_sdk_init":
                                event_id = "240";
                                break;
                            case "dod_event_sdk_verify_code_click":
                                event_id = "330";//手机登录发送验证码
                                break;
                            case "dod_event_sdk_init_succ":
                                event_id = "250";
                                break;
                            case "dod_event_sdk_reg_click":
                                event_id = "350";//注册登录页点击（跳转到注册页）
                                break;
                            case "dod_event_sdk_account_login_click":
                                event_id = "310";
                                break;
                            case "dod_event_sdk_login_pull_up":
                                event_id = "260";
                                break;
                            case "dod_event_sdk_shanyan_authorization_succ":
                                event_id = "290";
                                break;
                            case "dod_event_sdk_reg_verify_code_click":
                                event_id = "360";//注册页点击发送验证码
                                break;
                            case "dod_event_sdk_shanyan_login_succ":
                                event_id = "300";
                                break;
                            case "dod_event_sdk_shanyan_click":
                                event_id = "280";
                                break;


                            default:
                                break;
                        }

                        // Every event, mapped or not, is sent with the uin read when the task
                        // runs, 100 ms after the call.
                        mWebApi.shushuDataReport(
                                event_name, mDodUser.getUin(), event_id, ret, event_start_time);
                    }
                }, 100);
    }

    /**
     * Applies a login reply to the user and picks the outcome. For ret 0, uin, create_time,
     * login_time and account_type are required; the other fields are read only when present. The
     * flags select the success path, checked in the order quick, guestReg, mobileCodeLogin,
     * flashLogin, with onLoginSuccess as the default. Any non-zero ret, including the -3 set when
     * a required field is missing, ends in a failure handler.
     */
    private void parseLogin(
            JSONObject jsonObject,
            boolean quick,
            boolean guestReg,
            boolean mobileCodeLogin,
            boolean flashLogin) {
        if (jsonObject == null) {
            return;
        }
        int ret = getJsonRet(jsonObject);
        String info = getJsonInfo(jsonObject);
        // Seconds since the epoch at parse time, sent with the real-name report below.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        DodSdkLogger.d(TAG, "用户信息: ret=" + ret);
        if (ret == 0) {
            // Reported before the user fields are parsed, so it is sent even when a required field
            // turns out missing below.
            getInstance().shushuDataReport("dod_event_sdk_login_succ");

            try {
                // The remembered password, or an empty one; guest_account_pwd further down
                // overrides it.
                if (!mLoginPwd.isEmpty()) {
                    mDodUser.setUserPwd(mLoginPwd);
                } else {
                    mDodUser.setUserPwd("");
                }
                // getString and getInt throw JSONException when the key is absent, sending control
                // to the catch with ret -3.
                mDodUser.setUin(jsonObject.getString("uin"));
                mDodUser.setCreateTime(jsonObject.getInt("create_time"));
                mDodUser.setLoginTime(jsonObject.getInt("login_time"));
                mDodUser.setAccountType(jsonObject.getInt("account_type"));
                // Quick logins start from the cached token that was sent; a token in the reply,
                // for any login type, then takes precedence.
                if (quick) {
                    mDodUser.setToken(mCachedToken);
                }
                if (jsonObject.has("token")) {
                    mDodUser.setToken(jsonObject.getString("token"));
                }
                // vfy_type and need_active are written on every login, falling back to 0 and
                // false, so values from an earlier reply do not carry over. Most fields below are
                // only written when present.
                if (jsonObject.has("vfy_type")) {
                    mDodUser.setVerifyType(jsonObject.getInt("vfy_type"));
                } else {
                    mDodUser.setVerifyType(0);
                }
                if (jsonObject.has("need_active")) {
                    mDodUser.setNeedActive(jsonObject.getInt("need_active") == 1);
                } else {
                    mDodUser.setNeedActive(false);
                }
                if (jsonObject.has("mobile_need_set_pwd")) {
                    mDodUser.setNeedSetPwd(jsonObject.getInt("mobile_need_set_pwd") == 1);
                }
                if (jsonObject.has("mobile_need_set_pwd_force")) {
                    mDodUser.setForceSetPwd(jsonObject.getInt("mobile_need_set_pwd_force") == 1);
                }
                // Empty birthdays are skipped, so an earlier value stays in place.
                if (jsonObject.has("birthday")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("birthday"))) {
                        DodUserManager.getInstance().setUserBirthDay(jsonObject.getString("birthday"));
                    }
                }
                if (jsonObject.has("is_nppa_realname")) {
                    mDodUser.setNppaRealNameState(jsonObject.getInt("is_nppa_realname"));
                }

                if (jsonObject.has("account_name")) {
                    mDodUser.setUserName(jsonObject.getString("account_name"));
                }
                // The reply's mobile fills both the phone number and the bound phone that
                // getBindPhone reads; guest and quick logins only reach the game's callback when
                // the bound phone is non-empty.
                if (jsonObject.has("mobile")) {
                    mDodUser.setPhoneNum(jsonObject.getString("mobile"));
                    mDodUser.setBindPhone(jsonObject.getString("mobile"));
                }
                if (jsonObject.has("realname")) {
                    mDodUser.setCertificName(jsonObject.getString("realname"));
                }

                if (jsonObject.has("idcard")) {
                    mDodUser.setIdCard(jsonObject.getString("idcard"));
                }
                if (jsonObject.has("guest_account_pwd")) {
                    mDodUser.setUserPwd(jsonObject.getString("guest_account_pwd"));
                }
                if (jsonObject.has("is_need_bind_mobile")) {
                    mDodUser.setNeedSetMobile(jsonObject.getInt("is_need_bind_mobile") == 1);
                }
                // These flags drive hasOnlineTime, getAllTime, getCanOnlineTime and the real-name
                // checks.
                if (jsonObject.has("is_need_verify_realname")) {
                    mDodUser.setNeedSetReal(jsonObject.getInt("is_need_verify_realname") == 1);
                }
                if (jsonObject.has("is_no_adult")) {
                    mDodUser.setIsNotAdult(jsonObject.getInt("is_no_adult") == 1);
                }

                // Only set when present, so it keeps an earlier value otherwise; logout, loginInit
                // and onLoginFailed reset it.
                if (jsonObject.has("reg_account")) {
                    mIsRegLogin = jsonObject.getInt("reg_account") == 1;
                }

                // Stored in the shared DodCoreConfig, where getAllTime, isInNotLoginTime and the
                // real-name checks read it.
                if (jsonObject.has("is_can_login")) {
                    DodCoreConfig.is_can_login = jsonObject.getInt("is_can_login");
                }

                // Played time is only taken from the reply when fcm is 1. Otherwise
                // mDailyOnlineTime keeps whatever it held, which is 0 after logout or a failed
                // login.
                if (jsonObject.has("fcm")) {
                    boolean fcm = jsonObject.getInt("fcm") == 1;
                    mDodUser.setFcm(fcm);
                    if (fcm) {
                        if (jsonObject.has("daily_online_time")) {
                            mDailyOnlineTime = jsonObject.getInt("daily_online_time");
                        }
                    }
                }

                // The presence of un_block_time alone sets the delete tag, whatever its value.
                if (jsonObject.has("un_block_time")) {
                    int UnBlockTime = jsonObject.getInt("un_block_time");
                    mDodUser.setAccDeleteTag(true);
                    mDodUser.setmUnBlockTime(UnBlockTime);
                }

                // 0 when the reply has no logintype; only the default success path uses it,
                // passing it to saveLoginType. The MobileVerifyPwdMsg case puts 2 here.
                int loginType = 0;
                if (jsonObject.has("logintype")) {
                    loginType = jsonObject.getInt("logintype");
                }

                // When nppa real-name mode is on, every successful login also sends a real-name
                // report with the login time.
                if (DodCoreConfig.nppa_real_name == 1) {
                    getInstance().ReportRealName(1, timestamp, mDodUser.getToken());
                }
                // Only one success path runs for a reply.
                if (quick) {
                    onQuickSuccess(mDodUser);
                } else if (guestReg) {
                    onGuestRegLoginSuccess(mDodUser);
                } else if (mobileCodeLogin) {
                    onMobileCodeLoginSuccess(mDodUser);
                } else if (flashLogin) {
                    onFlashLoginSuccess(mDodUser);
                } else {
                    onLoginSuccess(mDodUser, loginType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = -3;
            }
        }

        // Quick logins fail through onQuickLoginFailed, which tells the listener the saved login
        // type; every other flag uses onLoginFailed with the server's code and info. Example: a
        // reply with ret 0 but no uin becomes ret -3 and onLoginFailed(-3, info).
        if (ret != 0) {
            if (quick) {
                onQuickLoginFailed();
            } else {
                onLoginFailed(ret, info);
            }
        }
        // Every reply that gets past the null check is reported with its final ret.
        shushuDataReport("dod_on_parse_login_ret", ret);
    }

    /**
     * Only runs when DodCoreConfig.isDodXHAD is set. It asks the server whether this uin is
     * logging in for the first time; with ret 0 and is_first_login 1 the user is registered with
     * XHADMethod and then logged in there, otherwise only logged in. Non-zero rets and failures
     * are ignored.
     */
    public void xhRegReport() {
        if (DodCoreConfig.isDodXHAD) {
            DodSdkLogger.d(TAG, "xhRegReport ");
            DodSdkEngine.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            DodUserManager.getInstance()
                                    .xhRegReport(
                                            mDodUser.getUin(),
                                            new RequestCallback() {
                                                @Override
                                                public void onSuccess(Object resp) {
                                                    JSONObject jsonObject = (JSONObject) resp;
                                                    if (jsonObject.has("ret")) {
                                                        try {
                                                            int ret = jsonObject.getInt("ret");
                                                            if (ret != 0) {
                                                                return;
                                                            }
                                                            if (ret == 0) {
                                                                // is_first_login is read from the nested data
                                                                // object; a missing object or key throws, is caught,
                                                                // and nothing reaches XHADMethod.
                                                                int is_first = jsonObject
                                                                        .getJSONObject("data")
                                                                        .getInt("is_first_login");
                                                                if (is_first == 1) {
                                                                    XHRegisterInfo xhRegisterInfo =
                                                                            new XHRegisterInfo();
                                                                    xhRegisterInfo.setRegisterType(
                                                                            "xh");
                                                                    xhRegisterInfo.setSuccess(true);
                                                                    xhRegisterInfo.setUserId(
                                                                            mDodUser.getUin());
                                                                    XHADMethod.getInstance()
                                                                            .register(
                                                                                    mContext,
                                                                                    xhRegisterInfo);
                                                                    XHADMethod.getInstance().
                                                                            login
                                                                                    (mContext,
                                                                                            mDodUser
                                                                                                    .getUin());
                                                                } else {
                                                                    XHADMethod.getInstance().
                                                                            login
                                                                                    (mContext,
                                                                                            mDodUser
                                                                                                    .getUin());
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFail(Object resp) {
                                                }
                                            });
                        }
                    });
        }
    }

    //支付后查询支付结果
    public void checkPayState(final String order_id, final Timer payTimer) {
        DodSdkEngine.post(
                new Runnable() {
                    @Override
                    public void run() {
                        DodUserManager.getInstance()
                                .checkPayState(order_id, new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object resp) {
                                        JSONObject jsonObject = (JSONObject) resp;
                                        if (jsonObject.has("ret")) {
                                            try {
                                                int ret = jsonObject.getInt("ret");
                                                if (ret != 0) {
                                                    return;
                                                }
                                                if (ret == 0) {
                                                    payTimer.cancel();
                                                    DodSdkLogger.d(TAG,
                                                            "checkPayState  onPaySuccess ");
                                                    DodUserManager.getInstance()
                                                            .onPaySuccess("");

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(Object o) {
                                    }
                                });
                    }
                });
    }


    /**
     * Reads the numeric ret code: -3 for a null reply and -4 when ret is missing or not a number.
     * org.json's getInt also accepts numeric strings, so a ret of "0" counts as 0.
     */
    private int getJsonRet(JSONObject jsonObject) {
        if (jsonObject == null) {
            return -3;
        }
        try {
            return jsonObject.getInt("ret");
        } catch (JSONException e) {
            return -4;
        }
    }

    /**
     * Reads the info text, giving an empty string for a null reply or a missing key.
     */
    private String getJsonInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        try {
            return jsonObject.getString("info");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Treats a user cancel as a failed login with code -10 and the localised cancel text, which
     * also resets the login state, then tells the game through onLoginCancel with the params
     * stored by login. mContext must be set for the text lookup.
     */
    public void cancelLogin() {
        onLoginFailed(
                -10,
                mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_login_user_cancell")));
        if (mLoginCallback != null) {
            mLoginCallback.onLoginCancel(mLoginCustomParams);
        }
    }

    /**
     * Reports 60 more units of play to the server 100 ms later and refreshes the left time from
     * the reply. The allowance used is the one last stored by getAllTime. Example: allowance 5400,
     * reply daily_online_time 3000, left time 2400. Failures are ignored and parse errors are
     * caught and printed.
     */
    public void upLeftGameTime() {
        Log.d(TAG, "upLeftGameTime: ");
        DodSdkEngine.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebApi.upLoadLeftTime(
                                60,
                                mDodUser.getToken(),
                                mDodUser.getUin(),
                                new RequestCallback() {
                                    @Override
                                    public void onSuccess(Object resp) {
                                        try {
                                            JSONObject jsonObject = (JSONObject) resp;
                                            if (jsonObject.has("daily_online_time")) {
                                                mDailyOnlineTime =
                                                        jsonObject.getInt("daily_online_time");
                                            }
                                            if (jsonObject.has("is_can_login")) {
                                                DodCoreConfig.is_can_login =
                                                        jsonObject.getInt("is_can_login");
                                            }
                                            // Uses the mDailyOnlineTime just updated, or the
                                            // earlier value when the reply lacked it.
                                            int time = mCanOnlineTime - mDailyOnlineTime;
                                            mDodUser.setLeftGameTime(time);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(Object o) {

                                    }
                                });
                    }
                },
                100);
    }

    /**
     * With isEnd the full-online-time screen opens, preceded by a toast when play is not allowed
     * right now; without it the mask-tips screen opens in DodFcmActivity with isend 0. Both need
     * mActivity, and any exception is swallowed here.
     */
    public void onLineTimeTips(boolean isEnd) {
        try {
            if (isEnd) {
                //判断是否处于拒绝游戏时间段
                if (!isInNotLoginTime()) {
                    if (mDodUser.getIsNotAdult()) {
                        ToastUtil.getInstance(mContext).showToast(
                                ResourceUtils.getStringId(mContext, "dodsdk_not_in_login_time_text"));
                    } else {
                        ToastUtil.getInstance(mContext).showToast(
                                ResourceUtils.getStringId(mContext, "dodsdk_not_in_login_time_text"));
                    }
                }
                Intent intent = new Intent(mActivity, DodRealNameActivity.class);
                intent.putExtra("uiname", DodFcmFullOnlineTimeFragment.class.getName());
                mActivity.startActivity(intent);
            } else {
                Log.e(TAG, "NeedSetReal: " + getInstance().getNeedSetReal());
                Log.e(TAG, "RealNameState : " + getInstance().getRealNameState());
                Intent intent2 = new Intent(mActivity, DodFcmActivity.class);
                intent2.putExtra("isend", isEnd ? 1 : 0);
                intent2.putExtra("ui", DodMaskTipsFragment.class.getName());
                mActivity.startActivity(intent2);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the guest-upgrade tips inside DodFcmActivity; needs mActivity to be set.
     */
    public void NeedShowAccountUpGradeView() {
        Log.d(TAG, "NeedShowAccountUpGradeView: ");
        Intent intent2 = new Intent(mActivity, DodFcmActivity.class);
        intent2.putExtra("isend", 0);
        intent2.putExtra("ui", DodGuestUpGradeTipsFragment.class.getName());
        mActivity.startActivity(intent2);
    }

    /**
     * Opens the real-name screen again with DodAccountRealNameAgainFragment; needs mActivity to be
     * set.
     */
    public void NeedShowRealName() {
        Intent intent = new Intent(mActivity, DodRealNameActivity.class);
        intent.putExtra("uiname", DodAccountRealNameAgainFragment.class.getName());
        mActivity.startActivity(intent);
    }


    /**
     * With qiyu_Kefu_enable 1 the Unicorn session is opened through QiYuConfig; otherwise
     * DodCustomerActivity starts from the application context, which Android only allows with
     * FLAG_ACTIVITY_NEW_TASK since that context is not an activity.
     */
    public void showKeFuView(Activity mActivity) {
        if (DodCoreConfig.qiyu_Kefu_enable == 1) {
            getInstance().QiYuConfig();
        } else {
            Intent intent = new Intent(mContext, DodCustomerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    /**
     * Notifies both pay listeners, each only when registered: the event listener gets the code and
     * info, the callback only the info.
     */
    public void onPayCancel(String code, String info) {
        if (null != mPayEvent) {
            mPayEvent.onPayCancel(code, info);
        }
        if (mDodPayCallback != null) {
            mDodPayCallback.onPayCancel(info);
        }
    }

    /**
     * Called by checkPayState when polling sees ret 0; both pay listeners hear it when registered.
     */
    public void onPaySuccess(String info) {
        if (null != mPayEvent) {
            mPayEvent.onPaySuccess(info);
        }
        if (mDodPayCallback != null) {
            mDodPayCallback.onPaySuccess(info);
        }
    }

    //绑定手机号成功，给游戏返回绑定是手机号
    public void onBindMobSuccess(String number) {
        if (mDodBindMobCallback != null) {
            mDodBindMobCallback.onBindMobSuccess(number);
        }
    }

    public void onBindMobFailure(String err) {
        if (mDodBindMobCallback != null) {
            mDodBindMobCallback.onBindMobFailure(err);
        }
    }

    //七鱼
    public void setUnReadMessage(int count) {
        if (mDodUnReadMsgCallback != null) {
            mDodUnReadMsgCallback.setUnReadMessage(count);
        }
    }

    /**
     * Both real-name outcomes reach the game only if setRealNameCallback registered a callback.
     */
    public void onRealNameSuccess(String info) {
        if (mDodRealNameCallback != null) {
            mDodRealNameCallback.onRealNameSuccess(info);
        }
    }

    public void onRealNameFailure(String info) {
        if (mDodRealNameCallback != null) {
            mDodRealNameCallback.onRealNameFailure(info);
        }
    }

    /**
     * Bound to the main looper, so every reply is handled on the UI thread and the listener and
     * callbacks reached from here run there. Workers post the reply as msg.obj; null replies are
     * dropped before the switch.
     */
    private final Handler mHandler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String info;
                    int ret;
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject == null) {
                        return;
                    }
                    // Several cases call mUserEvent without a null check, so setUserEventListener
                    // must have run before requests whose replies reach them.
                    switch (msg.what) {
                        case GetToken:
                            ret = getJsonRet(jsonObject);
                            mUserEvent.onGetToken(ret, jsonObject);
                            shushuDataReport("dod_on_get_token_ret", ret);
                            break;
                        case MobileVerifyCodeMsg:
                            parseLogin(jsonObject, false, false, true, false);
                            shushuDataReport("dod_on_mobile_verify_code_msg_ret");
                            break;
                        // A password login while already logged in switches accounts: a failed
                        // reply is reported without touching the current session, a successful one
                        // first logs the current user out and then parses the new login.
                        case MobileVerifyPwdMsg:
                            try {
                                jsonObject.put("logintype", 2);//密码登录type为2
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (getInstance().isLogined()) {
                                ret = getJsonRet(jsonObject);
                                info = getJsonInfo(jsonObject);
                                if (ret != 0) {
                                    if (null != mUserEvent) {
                                        mUserEvent.onLoginFailed(ret, info);
                                    }
                                    return;
                                }
                                // logout fires the game's onLogout and clears the saved token
                                // before the new login is parsed and saved.
                                getInstance().logout();
                            }
                            parseLogin(jsonObject, false, false, false, false);
                            shushuDataReport("dod_on_mobile_verify_pwd_msg_ret");
                            break;
                        case AccountRegisterMsg:
                            try {
                                jsonObject.put("reg_account", 1);
                                Log.d("DodSDK - parseLogin", "AccountRegisterMsg: ");
                                parseLogin(jsonObject, false, false, false, false);
                                shushuDataReport("dod_on_account_register_msg_ret");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case AccountLoginMsg:
                            parseLogin(jsonObject, false, false, false, false);
                            shushuDataReport("dod_on_account_login_msg_ret");
                            break;
                        // On success ForceSetPwd is cleared, so getSetPwdType stops returning 2.
                        case SetPwdMsg:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            mUserEvent.onSetPwdMsgRet(ret, info, mDodUser);
                            if (ret == 0) {
                                mDodUser.setForceSetPwd(false);
                            }
                            shushuDataReport("dod_onset_pwd_msg_ret");
                            break;
                        case GuestLoginMsg:
                            parseLogin(jsonObject, false, true, false, false);
                            shushuDataReport("dod_on_guest_login_msg_ret");
                            break;
                        // Replies without a Type tag (findpwdCode, mobileSendVCode) reach the
                        // listener with an empty type.
                        case MobileSendSms:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            String type = "";
                            try {
                                type = jsonObject.getString("Type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mUserEvent.onSendSms(ret, info, type);
                            shushuDataReport("dod_on_mobile_send_sms_ret", ret);
                            break;
                        case ActiveGameMsg:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            mUserEvent.onActiveRet(ret, info);
                            if (ret == 0) {
                                mDodUser.setNeedActive(false);
                                onLoginSuccess(mDodUser, 0);
                            }
                            shushuDataReport("dod_on_active_game_msg_ret", ret);
                            break;
                        case QuickLoginMsg:
                            parseLogin(jsonObject, true, false, false, false);
                            shushuDataReport("dod_on_quick_login_msg_ret");
                            break;
                        // A failed check clears the countdown time; the last argument to
                        // onMobileLoginCheck is 0 in this case.
                        case MobileLoginCheck:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            String Type = "";
                            try {
                                Type = jsonObject.getString("Type");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if ((ret != 0)) {
                                mLastGetVerifyCodeTime = 0;
                            }
                            onMobileLoginCheck(ret, info, Type, 0);
                            shushuDataReport("dod_on_mobile_login_check", ret);
                            break;
                        //上报小包数据
                        case REPORTDATAMSG:
                            try {
                                ret = getJsonRet(jsonObject);
                                if (ret == 0) {
                                    if (mUserEvent != null) {
                                        info = getJsonInfo(jsonObject);
                                        mUserEvent.onDataReport(ret, info);
                                    }
                                    dataReportNum = 0;
                                    DodCache.getInstance().SaveDataToSP(KEY, dataReportNum);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case MobileGetAccountMsg://通过手机号获取绑定手机号
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            mUserEvent.onGetAccountMsg(ret, info);
                            shushuDataReport("dod_on_mobile_get_account_msg_ret", ret);
                            break;
                        // On success the bound phone is stored and the game's bind callback gets
                        // the number; on failure it gets the server's info. The listener hears
                        // both.
                        case MobileBindMsg://手机号绑定
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            if (ret == 0) {
                                try {
                                    String bindMobile = jsonObject.getString("bindmobile");
                                    mDodUser.setBindPhone(bindMobile);
                                    DodUserManager.getInstance().onBindMobSuccess(bindMobile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DodUserManager.getInstance().onBindMobFailure(info);
                            }
                            mUserEvent.onBindMobileMsg(ret, info);
                            shushuDataReport("dod_on_mobile_bind_msg_ret", ret);
                            break;
                        // Success reaches the real-name callback only when the reply carries
                        // realname, which setRealName adds before posting.
                        case SetRealName://实名认证
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            if (ret == 0) {
                                try {
                                    if (jsonObject.has("realname")) {
                                        String realname = jsonObject.getString("realname");
                                        String idcard = jsonObject.getString("idcard");
                                        mDodUser.setCertificName(realname);
                                        mDodUser.setIdCard(idcard);
                                        DodUserManager.getInstance().onRealNameSuccess(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DodUserManager.getInstance().onRealNameFailure(info);
                            }
                            // The listener hears the outcome in every case, after the game
                            // callbacks.
                            mUserEvent.onRealNameMsg(ret, info, mDodUser);

                            shushuDataReport("dod_event_sdk_set_real_name_ret", ret);

                            break;

                        case ChangeMobile://旧手机直接更换新手机号
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            if (ret == 0) {
                                try {
                                    String newBindMobile = jsonObject.getString("newbindmobile");
                                    mDodUser.setBindPhone(newBindMobile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mUserEvent.onOldMobileChangeNewMobile(ret, info);
                            shushuDataReport("dod_on_change_mobile_ret", ret);

                            break;
                        case OldMobileSendSms:

                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            mUserEvent.onOldMobileSendSms(ret, info);
                            shushuDataReport("dod_on_old_mobile_send_msg_ret", ret);

                            break;
                        case CheckOldMobileVerify:

                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            if (ret == 0) {
                                try {
                                    String bindMobile = jsonObject.getString("bindmobile");
                                    mDodUser.setBindPhone(bindMobile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            mUserEvent.onOldBindMobileMsg(ret, info);
                            shushuDataReport("dod_on_check_old_mobile_verify_ret", ret);

                            break;
                        case GetRealNameState://查询是否提交实名信息
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            mUserEvent.onCheckRealNameMsg(ret, info, mDodUser);
                            break;
                        // ret 0 marks the nppa state as 1 and ret 45 as 2; other codes leave it
                        // unchanged.
                        case SetNppaRealName:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            try {
                                if (ret == 0) {
                                    mDodUser.setNppaRealNameState(1);
                                } else if (ret == 45) {
                                    mDodUser.setNppaRealNameState(2);
                                }

                                // ret 45 (verification in progress) is taken as submitted, as the
                                // screens take it.
                                if (ret == 0 || ret == 45) {
                                    String realname = jsonObject.getString("realname");
                                    String idcard = jsonObject.getString("idcard");
                                    mDodUser.setCertificName(realname);
                                    mDodUser.setIdCard(idcard);
                                    DodUserManager.getInstance().onRealNameSuccess(info);
                                } else {
                                    DodUserManager.getInstance().onRealNameFailure(info);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Called after the user is updated, so the listener sees the new
                            // state.
                            mUserEvent.onSetNppaRealName(ret, info, mDodUser);
                            break;
                        // Only logged and reported, under the same event name as the SetRealName
                        // case.
                        case NppaRealNameReport:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);

                            if (ret == 0) {
                                Log.d(TAG, "认证上报成功: " + info);
                            } else {
                                Log.d(TAG, "认证上报失败: " + info);
                            }

                            shushuDataReport("dod_event_sdk_set_real_name_ret", ret);

                            break;
                        case FlashVerify:
                            parseLogin(jsonObject, false, false, false, true);
                            shushuDataReport("dod_on_get_flash_verify_ret");
                            break;

                        // A successful mobile registration is reported as an account registration
                        // and then parsed as a normal login.
                        case RegMobileAccount:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            if (ret == 0) {
                                DodUserManager.getInstance().shushuDataReport(
                                        "dod_event_sdk_account_reg_succ");
                                parseLogin(jsonObject, false, false, false, false);
                            } else {
                                mUserEvent.onRegMobileAccount(ret, info);
                            }
                            shushuDataReport("dod_on_reg_mobile_account_ret", ret);
                            break;

                        // type is the variable declared in the MobileSendSms case; a switch body
                        // is one scope in Java, so it is visible here and only has to be assigned
                        // before use.
                        case VerifyTenCentCode:
                            ret = getJsonRet(jsonObject);
                            info = getJsonInfo(jsonObject);
                            type = "";
                            try {
                                type = jsonObject.getString("UIName");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mUserEvent.onVerifyCode(ret, info, type);
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Puts the role info shown to customer service back to empty strings and zero totals; logout
     * calls it only when qiyu_Kefu_enable is 1.
     */
    public void cleanUserInfo() {
        ConstantsRoleInfo.RoleId = "";
        ConstantsRoleInfo.setCumulativeRecharge("0");
        ConstantsRoleInfo.RoleName = "";
        ConstantsRoleInfo.AreaID = "";
        ConstantsRoleInfo.setLevelIdProgress("0");
        ConstantsRoleInfo.setLastBuyTime("");
        ConstantsRoleInfo.setLastLoginTime("");
        ConstantsRoleInfo.setRoleLevel("");
        ConstantsRoleInfo.setFightVal("");
    }


    /**
     * Login state, user fields and both copies of the token are cleared before the game's onLogout
     * runs, so the game sees a logged-out manager. The Unicorn user and the XHAD session are
     * dropped when those features are on, and saveCache last writes the user's token field, read
     * after the reset, to preferences.
     */
    public void logout() {
        mIsLogin = false;
        mIsRegLogin = false;
        mDailyOnlineTime = 0;
        mCanOnlineTime = 0;

        mDodUser.initDodSDKUser();
        //清除Token信息
        mCachedToken = "";
        getInstance().setTime(false);
        // Empties the stored token so the next login's readCache finds none and quickLogin fails
        // at once.
        DodCache.getInstance().SaveDataToSP("token", "");
        mLoginPwd = "";
        if (mLoginCallback != null) {
            mLoginCallback.onLogout(null);
        }
        if (DodCoreConfig.qiyu_Kefu_enable == 1) {
            Unicorn.setUserInfo(null);
            cleanUserInfo();
        }
        if (DodCoreConfig.isDodXHAD) {
            // XHAD logout uses the last activity given to login or showUserCenter.
            XHADMethod.getInstance().logout(mActivity);
        }
        saveCache();
    }

    /**
     * Resets the in-memory login state like logout but keeps the cached token and preferences and
     * calls nobody.
     */
    public void loginInit() {
        mIsLogin = false;
        mIsRegLogin = false;
        mDailyOnlineTime = 0;
        mCanOnlineTime = 0;

        mDodUser.initDodSDKUser();
        mLoginPwd = "";
    }

    /**
     * The listener is told first, while the user fields still hold what the failed reply set; only
     * then are login flags, times, user and cached token reset. mLoginPwd is left as it was.
     */
    private void onLoginFailed(int code, String info) {
        DodSdkLogger.e(TAG, "on login failed");
        if (null != mUserEvent) {
            mUserEvent.onLoginFailed(code, info);
        }
        mIsLogin = false;
        mIsRegLogin = false;
        mDailyOnlineTime = 0;
        mCanOnlineTime = 0;
        mDodUser.initDodSDKUser();
        //清除Token信息
        mCachedToken = "";
    }

    /**
     * Tells the listener which login type was saved last, so it can fall back to that method.
     * Unlike onLoginFailed it keeps mIsRegLogin and the play times.
     */
    private void onQuickLoginFailed() {
        if (null != mUserEvent) {
            int loginType = getLoginType();
            mUserEvent.onQuickLoginFailed(loginType);
        }
        mIsLogin = false;
        mDodUser.initDodSDKUser();
        //清除Token信息
        mCachedToken = "";
    }

    /**
     * Completes a normal login. The login type is saved first, even when the login stops for a
     * forced password or activation; those two cases leave mIsLogin false and call the listener's
     * matching step instead. The game's callback fires only while hasOnlineTime allows play, and
     * the token is saved only on the full path.
     */
    private void onLoginSuccess(DodSDKUser user, int loginType) {
        Log.e(TAG, "on login success");
        saveLoginType(loginType);

        if (mDodUser.getForceSetPwd()) {
            onNeedSetMobilePwd();
        } else if (mDodUser.getNeedActivate()) {
            onNeedActive();
        } else {
            mIsLogin = true;
            if (null != mUserEvent) {
                mUserEvent.onLoginSuccess(user);
            }

            if (null != mLoginCallback) {
                // When hasOnlineTime is false the game is not told, though mIsLogin is already
                // true at this point.
                if (hasOnlineTime()) {//判断有没有游戏时间
                    getInstance().xhRegReport();
                    mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);//不允许登录直接拦截
                }
            }
            saveCache();
        }
    }

    /**
     * Guest logins skip the password and activation checks. The game's callback needs remaining
     * play time and a non-empty bound phone; login type 0 and the token are saved in every case.
     */
    private void onGuestRegLoginSuccess(DodSDKUser user) {
        mIsLogin = true;
        if (null != mUserEvent) {
            mUserEvent.onGuestRegLoginSuccess(user);
        }

        if (null != mLoginCallback) {
            if (hasOnlineTime()) {//判断有没有游戏时间
                getInstance().xhRegReport();
                if (!TextUtils.isEmpty(getBindPhone())) {
                    mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);//不允许登录直接拦截
                }
            }
        }
        saveLoginType(0);

        saveCache();
    }

    /**
     * Same checks as onLoginSuccess, but the type (1) is only saved on the full path, and an
     * account-login event is reported whenever a login callback is registered.
     */
    private void onMobileCodeLoginSuccess(DodSDKUser user) {
        DodSdkLogger.e(TAG, "on login success");

        if (mDodUser.getForceSetPwd()) {
            onNeedSetMobilePwd();
        } else if (mDodUser.getNeedActivate()) {
            onNeedActive();
        } else {
            mIsLogin = true;
            if (null != mUserEvent) {
                mUserEvent.onMobileCodeLoginSuccess(user);
            }

            if (null != mLoginCallback) {
                getInstance().shushuDataReport("dod_event_sdk_account_login_succ");
                if (hasOnlineTime()) {//判断有没有游戏时间
                    getInstance().xhRegReport();
                    mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);//不允许登录直接拦截
                }
            }
            saveLoginType(1);

            saveCache();
        }
    }

    /**
     * Quick logins skip the password and activation checks and save no login type, so the type
     * from the earlier login stays for onQuickLoginFailed; like guest logins, the game hears of it
     * only with a bound phone.
     */
    private void onQuickSuccess(DodSDKUser user) {
        mIsLogin = true;
        if (null != mUserEvent) {
            mUserEvent.onQuickLoginSuccess(user);
        }

        if (null != mLoginCallback) {
            if (hasOnlineTime()) {//判断有没有游戏时间
                getInstance().xhRegReport();
                if (!TextUtils.isEmpty(getBindPhone())) {
                    mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);//不允许登录直接拦截
                }
            }
        }
        saveCache();
    }

    /**
     * Flash logins skip the password and activation checks; the game's callback needs only
     * remaining play time.
     */
    private void onFlashLoginSuccess(DodSDKUser user) {
        mIsLogin = true;
        if (null != mUserEvent) {
            mUserEvent.onFlashLoginSuccess(user);
        }

        if (null != mLoginCallback) {
            getInstance().shushuDataReport("dod_event_sdk_shanyan_login_succ");
            if (hasOnlineTime()) {
                getInstance().xhRegReport();
                mLoginCallback.onLoginSuccess(mDodUser, mLoginCustomParams);//不允许登录直接拦截
            }
        }

        saveCache();
    }


    private void onNeedSetMobilePwd() {
        DodSdkLogger.i(TAG, "on need set mobile pwd");
        if (null != mUserEvent) {
            mUserEvent.onNeedSetMobilePwd();
        }
    }

    private void onNeedActive() {
        DodSdkLogger.i(TAG, "on need active ");
        if (null != mUserEvent) {
            mUserEvent.onNeedActive();
        }
    }

    //Mobile登录验证回调
    private void onMobileLoginCheck(int ret, String info, String inputType, int checkLogin) {
        if (null != mUserEvent) {
            mUserEvent.OnMobileLoginCheck(ret, info, inputType, checkLogin);
        }
    }

    public void setUserEventListener(DodUserEventListener event) {
        mUserEvent = event;
    }

    public void setPayEventListener(DodPayEventListener event) {
        mPayEvent = event;
    }

    /**
     * Returns the current instance so the setters can be chained.
     */
    public DodUserManager setLoginCallback(DodLoginCallback callback) {
        mLoginCallback = callback;

        return mInstance;
    }

    public DodLoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    public Object getLoginCustomParams() {
        return mLoginCustomParams;
    }

    public DodUserManager setPayCallback(final DodPayCallback callback) {
        mDodPayCallback = callback;
        return mInstance;
    }

    public DodUserManager setBindMobCallback(final DodBindMobCallback callback) {
        mDodBindMobCallback = callback;
        return mInstance;
    }

    //七鱼
    public DodUserManager setQiYuUnReadMsgCallback(final DodUnreadCountChangeCallback callback) {
        mDodUnReadMsgCallback = callback;
        return mInstance;
    }

    public void setRealNameCallback(DodRealNameCallback callback) {
        mDodRealNameCallback = callback;
    }

    /**
     * Epoch milliseconds of the last code request, or 0 when there is none or it failed.
     */
    private long mLastGetVerifyCodeTime = 0;

    public int setRequestVerifyCodeTime() {
        mLastGetVerifyCodeTime = 60;
        return (int) mLastGetVerifyCodeTime;
    }

    /**
     * Seconds left in the 60-second resend wait. Example: requested at T, asked at T + 15000 ms
     * gives (60000 - 15000) / 1000 = 45. Integer division truncates toward zero, so the value is 0
     * from T + 59001 through T + 60999 and negative after that.
     */
    public int getRequestVerifyCodeTime() {
        if (mLastGetVerifyCodeTime == 0) {
            return 0;
        }

        long current = 60 * 1000 + mLastGetVerifyCodeTime - new Date().getTime();
        return (int) (current / 1000);
    }

    private String mLoginPhoneNum = "";

    /**
     * Never returns null; the number comes from setLoginPhoneNum and feeds the login-by-code,
     * password and captcha requests.
     */
    public String getLoginPhoneNum() {
        return mLoginPhoneNum != null ? mLoginPhoneNum : "";
    }

    //协议勾选默认勾选
    private boolean mBagreeXieyi = true;

    public void setagreeXie(boolean agree) {
        mBagreeXieyi = agree;
    }

    public Boolean getagreeValue() {
        return mBagreeXieyi;
    }


    public String getLoginAccount() {
        if (mDodUser != null) {
            return mDodUser.getLoginName();
        }
        return "";
    }

    public String getLoginPwd() {
        if (mDodUser != null) {
            return mDodUser.getUserPwd();
        }
        return "";
    }

    public String getBindPhone() {
        if (mDodUser != null) {
            return mDodUser.getBindPhone();
        }
        return "";
    }

    public String getToken() {
        if (mDodUser != null) {
            return mDodUser.getToken();
        }
        return "";
    }

    public boolean getNeedSetPhone() {
        if (mDodUser != null) {
            return mDodUser.getNeedSetMobile();
        }
        return false;
    }

    public boolean getNeedSetReal() {
        if (mDodUser != null) {
            return mDodUser.getNeedSetReal();
        }
        return false;
    }

    public int getRealNameState() {
        if (mDodUser != null) {
            return mDodUser.getNppaRealNameState();
        }
        return 0;
    }

    public boolean getIsNotAdult() {
        if (mDodUser != null) {
            return mDodUser.getIsNotAdult();
        }
        return false;
    }

    public String getCertificName() {
        if (mDodUser != null) {
            return mDodUser.getCertificName();
        }
        return "";
    }

    public String getIdCard() {
        if (mDodUser != null) {
            return mDodUser.getIdCard();
        }
        return "";
    }

    public String getUin() {
        if (mDodUser != null) {
            return mDodUser.getUin();
        }
        return "";
    }

    /**
     * Sets a static flag on DodSDKUser, so it applies to the class rather than to this one user
     * object; logout sets it to false.
     */
    public void setTime(boolean min) {
        if (mDodUser != null) {
            DodSDKUser.setSetTime(min);
        }
    }

    /**
     * The value last stored by getCanOnlineTime or upLeftGameTime.
     */
    public int getLeftGameTime() {
        if (mDodUser != null) {
            return mDodUser.getmLeftGameTime();
        }
        return -1;
    }

    public DodSDKUser getDodUser() {
        return mDodUser;
    }

    /**
     * 2 when the password must be set, 1 when it may be set, 0 otherwise; the forced flag wins
     * when both are on.
     */
    public int getSetPwdType() {
        int type = 0;
        if (mDodUser != null) {
            if (mDodUser.getForceSetPwd()) {
                type = 2;
            } else if (mDodUser.getNeedSetPwd()) {
                type = 1;
            }
        }
        return type;
    }

    public synchronized void setLoginPhoneNum(String phone) {
        mLoginPhoneNum = phone;
    }

    private String UserBirthDay = "";

    public String getUserBirthDay() {
        return UserBirthDay;
    }

    public void setUserBirthDay(String UserBirthDay) {
        this.UserBirthDay = UserBirthDay;
    }

    public boolean getIsUnBindMobile() {
        return mIsUnBindMobile;
    }

    public void setIsUnBindMobile(boolean isUnBind) {
        mIsUnBindMobile = isUnBind;
    }

    public String getNewBindMobileNum() {
        // Returns an empty string for a null or empty stored number.
        if (TextUtils.isEmpty(mNewPhoneNum)) {
            return "";
        }
        return mNewPhoneNum;
    }

    public void setNewBindMobileNum(String phone) {
        mNewPhoneNum = phone;
    }

    public void setmTmpPwd(String pwd) {
        mTmpPwd = pwd;
    }

    public String getmTmpPwd() {
        return mTmpPwd;
    }

    /**
     * Drops the singleton so the next getInstance builds a manager with empty listeners and token,
     * resets the static user in place, stops DodSdkEngine and finishes the tracked activities.
     * Returns true in every case.
     */
    public boolean freeAll() {
        mInstance = null;

        mDodUser.initDodSDKUser();

        DodSdkEngine.getInstance().destroy();
        finishActivities();
        return true;
    }

    //清理退出APP的时候堆栈里剩余的activity
    public void finishActivities() {
        Deque<Activity> activityRef = DodCache.getInstance().getActivityRef();
        try {
            for (Activity activity : activityRef) {
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                activityRef.remove(activity);
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the user's token synchronously with commit, so it is stored before the next
     * readCache. Does nothing while mContext is null.
     */
    private void saveCache() {
        if (mContext == null) {
            return;
        }

        SharedPreferences.Editor editor = DodCache.getInstance().getDodSharedPreferences().edit();
        if (mDodUser != null) {
            editor.putString("token", mDodUser.getToken());
        } else {
            editor.putString("token", "");
        }
        editor.commit();
    }

    /**
     * Read back by getLoginType, which onQuickLoginFailed passes to the listener.
     */
    private void saveLoginType(int type) {
        if (mContext == null) {
            return;
        }

        SharedPreferences.Editor editor = DodCache.getInstance().getDodSharedPreferences().edit();
        editor.putInt("logintype", type);
        editor.commit();
    }

    /**
     * Logs only whether a token exists, never the token itself.
     */
    private void readCache() {
        if (mContext == null) {
            return;
        }

        mCachedToken = DodCache.getInstance().getDodSharedPreferences().getString("token", "");
        DodSdkLogger.i(TAG, "mCachedToken: " + (mCachedToken.isEmpty() ? "empty" : "***"));
    }

    public int getLoginType() {
        if (mContext == null) {
            return 0;
        }

        // Defaults to 0 when nothing was saved.
        return DodCache.getInstance().getDodSharedPreferences().getInt("logintype", 0);
    }

    /**
     * Shared by showUserCenter and pay for the double-click guard; login uses loginClickTime and
     * createOrder uses clickTimeOrder, so those flows do not block each other.
     */
    private long clickTime = 0;
    private long loginClickTime = 0;//DodLoginActivity这个界面的点击登录事件
    private long clickTimeOrder = 0;
    private final int BLANK_TIME = 2000;//点击事件间隔

    //小包上报接口
    private String KEY = "QuickLogin";
    /**
     * Status text put into the Unicorn user info by setQiYuUserInfo.
     */
    private String status = "";
    private boolean mIsUnBindMobile = false;
    private String mTmpPwd = "";
    private String mNewPhoneNum = "";
    private Object mLoginCustomParams;

    /**
     * Thin pass-throughs to WebApi; results come back only through callback.
     */
    public void getURL(String res, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.getURL(res, callback);
        }
    }

    public void getLoginConfig(String url, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.getLoginConfig(url, callback);
        }
    }

    public void xhRegReport(String uin, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.xhRegReport(uin, callback);
        }
    }

    public void checkPayState(String order_id, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.checkPayState(order_id, callback);
        }
    }

    //获取七鱼URL及配置项
    public void getTextConfig(String url, RequestCallback callback) {
        if (mWebApi != null) {
            mWebApi.getTextConfig(url, callback);
        }
    }

    /**
     * Opens a Unicorn customer-service session from the application context. The title carries the
     * role name when logged in and a role name is known. Long.parseLong on the group ids and
     * Integer.parseInt on the recharge string throw NumberFormatException for non-numeric text.
     */
    public void QiYuConfig() {
        if (DodUserManager.getInstance().isLogined()) {
            if (!TextUtils.isEmpty(ConstantsRoleInfo.RoleName)) {
                title = ConstantsRoleInfo.RoleName + "发起会话";
            } else {
                title = "发起会话";
            }
        } else {
            title = "发起会话";
        }

        ConsultSource source = new ConsultSource(null, "自定义入口", null);//sourcePage来源页面
        String mqiyu_group_id = DodCoreConfig.qiyu_group_id;
        String mqiyu_vip_group_id = DodCoreConfig.qiyu_vip_group_id;
        source.uri = "";
        source.robotFirst = true;//是否机器人优先

        // With both group ids and a recharge total present, totals up to 2000 go to the normal
        // group and higher ones to the VIP group; with only the normal id present that group is
        // used. Example: "1500" picks the normal group, "2500" the VIP group.
        if (!TextUtils.isEmpty(mqiyu_group_id) && !TextUtils.isEmpty(mqiyu_vip_group_id)
                && !TextUtils.isEmpty(ConstantsRoleInfo.getCumulativeRecharge())) {
            if (Integer.parseInt(ConstantsRoleInfo.getCumulativeRecharge()) <= 2000) {
                source.groupId = Long.parseLong(mqiyu_group_id);
            } else {
                source.groupId = Long.parseLong(mqiyu_vip_group_id);
            }
        } else if (!TextUtils.isEmpty(mqiyu_group_id)) {
            source.groupId = Long.parseLong(mqiyu_group_id);
        }
        if (!TextUtils.isEmpty(ConstantsRoleInfo.getCumulativeRecharge())) {
            cumulativeRecharge = Integer.parseInt(ConstantsRoleInfo.getCumulativeRecharge());
        }
        // Service level by total recharge. Examples: 3000 gives 1, 12000 gives 3, 90000 gives 6;
        // vipLevel is left unset for 2000 or less.
        if (cumulativeRecharge > 2000 && cumulativeRecharge < 5000) {
            source.vipLevel = 1;
        } else if (cumulativeRecharge > 5000 && cumulativeRecharge < 10000) {
            source.vipLevel = 2;
        } else if (cumulativeRecharge > 10000 && cumulativeRecharge < 20000) {
            source.vipLevel = 3;
        } else if (cumulativeRecharge > 20000 && cumulativeRecharge < 50000) {
            source.vipLevel = 4;
        } else if (cumulativeRecharge > 50000 && cumulativeRecharge < 80000) {
            source.vipLevel = 5;
        } else if (cumulativeRecharge > 80000) {
            source.vipLevel = 6;
        }
        // Lets the user close the session and leave the queue.
        SessionLifeCycleOptions sessionLifeCycleOptions = new SessionLifeCycleOptions();
        sessionLifeCycleOptions.setCanCloseSession(true).setCanQuitQueue(true)
                .setQuitQueuePrompt("成功连接客服......");
        source.sessionLifeCycleOptions = sessionLifeCycleOptions;
        Unicorn.openServiceActivity(mContext, title, source);
    }

    //七鱼设置用户信息
    public void setQiYuUserInfo() {
        if (DodCoreConfig.qiyu_Kefu_enable != 1) {
            return;
        }
        YSFUserInfo userInfo = new YSFUserInfo();
        // userId is left unset when the uin is empty.
        if (!TextUtils.isEmpty(mDodUser.getUin())) {
            userInfo.userId = mDodUser.getUin();
        }
        String mobile = TextUtils.isEmpty(getInstance().getBindPhone()) ? ""
                : getInstance().getBindPhone();
        String birthday = TextUtils.isEmpty(getInstance().getUserBirthDay()) ? ""
                : getInstance().getUserBirthDay();
        String userIdCard = TextUtils.isEmpty(getInstance().getIdCard()) ? ""
                : getInstance().getIdCard();
        String realName = TextUtils.isEmpty(getInstance().getCertificName()) ? ""
                : getInstance().getCertificName();
        boolean is_login = getInstance().isLogined();
        boolean is_enterGame = ConstantsRoleInfo.IsEnterGame;
        if (is_login) {
            if (is_enterGame) {
                status = "创角";
            } else {
                status = "登录";
            }
        } else {
            status = "激活";
        }
        // The email field is passed as an empty string, and area ID and role name are joined with
        // a space into one role field.
        String userInfoNew = userInfoData(realName, mobile, "", mDodUser.getUin(),
                ConstantsRoleInfo.AreaName, ConstantsRoleInfo.AreaID + " " + ConstantsRoleInfo.RoleName,
                ConstantsRoleInfo.RoleId, ConstantsRoleInfo.getRoleLevel(),
                ConstantsRoleInfo.getCumulativeRecharge(),
                ConstantsRoleInfo.getFightVal(), ConstantsRoleInfo.getRoleLevel(),
                ConstantsRoleInfo.getLastLoginTime(), ConstantsRoleInfo.getLastBuyTime(), status,
                birthday, userIdCard, DodSdkUtils.GetSystemModel()).toJSONString();
        userInfo.data = userInfoNew;
        Unicorn.setUserInfo(userInfo);
    }

    //七鱼自定义用户信息字段
    private JSONArray userInfoData(String realName, String mobilePhone, String email, String str_uin,
            String str_areaname, String str_role, String str_roleid, String str_rolelevel,
            String str_totalrecharge, String str_rolefightval, String str_levelstage,
            String str_lastlogin,
            String str_lastbuytime, String str_status, String str_birth, String str_idcard,
            String str_devices) {
        JSONArray array = new JSONArray();

        String game = "";
        // The game name stays empty when mContext is null or the app_name resource is empty.
        if (mContext != null && !TextUtils.isEmpty(
                mContext.getString(ResourceUtils.getStringId(mContext, "app_name")))) {
            game = mContext.getString(ResourceUtils.getStringId(mContext, "app_name"));
        }

        array.add(userInfoDataItem("real_name", str_role,
                false, -1, null, null));
        array.add(userInfoDataItem("mobile_phone", mobilePhone,
                false, -1, null, null));
        array.add(userInfoDataItem("email", email,
                false, -1, null, null));
        array.add(userInfoDataItem("app_name", game,
                false, 0, "游戏名称", null));
        array.add(userInfoDataItem("uin", str_uin,
                false, 1, "uin", null));
        array.add(userInfoDataItem("area_id", str_areaname,
                false, 2, "区服", null));
        array.add(userInfoDataItem("roleName", realName,
                false, 3, "真实姓名", null));
        array.add(userInfoDataItem("role_id", str_roleid,
                false, 4, "角色ID", null));
        array.add(userInfoDataItem("role_level", str_rolelevel,
                false, 5, "角色等级", null));
        array.add(userInfoDataItem("total_pay", str_totalrecharge,
                false, 6, "累计充值", null));
        array.add(userInfoDataItem("role_fightVal", str_rolefightval,
                false, 7, "战力", null));
        array.add(userInfoDataItem("level_stage", str_levelstage,
                false, 8, "当前关卡", null));
        array.add(userInfoDataItem("last_login", str_lastlogin,
                false, 9, "上次登录时间", null));
        array.add(userInfoDataItem("last_payInfo", str_lastbuytime,
                false, 10, "上次充值时间", null));
        array.add(userInfoDataItem("status", str_status,
                false, 11, "状态", null));
        array.add(userInfoDataItem("role_birthday", str_birth,
                false, 12, "生日", null));
        array.add(userInfoDataItem("role_idCard", str_idcard,
                false, 13, "身份证号", null));
        array.add(userInfoDataItem("devices", str_devices,
                false, 14, "设备", null));
        return array;
    }

    /**
     * Builds one field, leaving optional keys out: hidden only when true, index only when 0 or
     * more, label and href only when non-empty. Example: ("uin", "123", false, 1, "uin", null)
     * gives {key: uin, value: 123, index: 1, label: uin}.
     */
    private com.alibaba.fastjson.JSONObject userInfoDataItem(String key, Object value,
            boolean hidden, int index, String label, String href) {
        com.alibaba.fastjson.JSONObject item = new com.alibaba.fastjson.JSONObject();
        item.put("key", key);
        item.put("value", value);
        if (hidden) {
            item.put("hidden", true);
        }
        if (index >= 0) {
            item.put("index", Integer.valueOf(index));
        }
        if (!TextUtils.isEmpty(label)) {
            item.put("label", label);
        }
        if (!TextUtils.isEmpty(href)) {
            item.put("href", href);
        }
        return item;
    }

    /**
     * Forwards every unread-count change from Unicorn to the callback registered with
     * setQiYuUnReadMsgCallback.
     */
    public void initQiYuUnReadCountsListener() {
        Unicorn.addUnreadCountChangeListener(new UnreadCountChangeListener() {
            @Override
            public void onUnreadCountChange(int count) {
                getInstance().setUnReadMessage(count);
            }
        }, true);
    }

}
