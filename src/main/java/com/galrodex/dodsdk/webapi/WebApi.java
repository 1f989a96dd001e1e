/*
 * Declares the account, pay, real-name and report calls to the Dod server in three shapes.
 * Blocking calls return the parsed reply. Callback calls deliver it to a RequestCallback.
 * Fire-and-forget reports give no result at all. Parameters are mostly plain strings, with a few
 * Integer or int values.
 */
package com.galrodex.dodsdk.webapi;

import android.util.Pair;

import com.galrodex.dodsdk.callback.RequestCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * The Dod server's endpoints. The JSONObject methods block and must run on the engine thread; the
 * RequestCallback ones call back on the calling thread.
 */
public interface WebApi {
    JSONObject pay();

    JSONObject mobileSendSms(String mobile);

    JSONObject VerificationCode(String randstr, String ticket, String mobile);

    JSONObject findAccountPwdCode(String accountName, String mobile);

    JSONObject mobileLoginCheck(String mobile);

    JSONObject mobileLogin(String mobile, String passwd);

    JSONObject mobileVerifyCode(String mobile, String verifyCode);

    JSONObject normalRegAccount(String accountName, String passwd);

    JSONObject normalLogin(String accountName, String passwd);

    JSONObject setPassword(String token, String uin, String passwd);

    JSONObject guestLogin();

    JSONObject bindMobileSendSms(String mobile);

    JSONObject bindMobileVerifyCode(String mobile, String verifyCode, String vfyToken);

    JSONObject activeGame(String seq, String uin);

    JSONObject checkLogin(String token);

    JSONObject dataReport(String key, Integer data, String uin);

    /**
     * createOrder and getCreateOrderUrl take the same requestType and params, but the second
     * returns a String instead of reporting through a callback.
     */
    void createOrder(String requestType, List<Pair<String, String>> params, RequestCallback callback);

    String getCreateOrderUrl(String requestType, List<Pair<String, String>> params);

    JSONObject checkCanCreateOrder(String uin, String productid, String price, String product_name);

    void getCanOnlineTime(String appid, RequestCallback callback);

    JSONObject OldMobileSendSms(String mobile);

    JSONObject OldBindMobileVerifyCode(String mobile, String verifyCode);

    JSONObject OldMobileChangeNewMobile(String new_mobile, String new_mobile_code, String token, String old_mobile);

    JSONObject mobileFlashLogin(String token);

    JSONObject RegMobileAccount(String mobile, String verifyCode, String passwd);

    void getLoginConfig(String appid, RequestCallback callback);

    void getTextConfig(String appid, RequestCallback callback);

    /**
     * shushuDataReport and roleInfoDataReport return nothing and take no callback, so a caller
     * cannot learn whether they reached the server.
     */
    void shushuDataReport(String eventName, String uin, String numId, int ret, String eventTime);

    void roleInfoDataReport(String uin);

    void xhRegReport(String uin, RequestCallback callback);

    void checkPayState(String app_order_id, RequestCallback callback);

    void getURL(String appid, RequestCallback callback);

    JSONObject findAccount(String mobile, String type);

    JSONObject setRealName(String account_name, String real_name, String id_card, String token);

    /**
     * An Integer tops out at 2,147,483,647, which is too small for present-day epoch milliseconds,
     * so timestamps can carry only a seconds value.
     */
    JSONObject ReportRealName(Integer behavior_type, Integer timestamps, String token);

    JSONObject getRealNameState(String token);

    JSONObject setNppaRealName(String token, String real_name, String id_card);

    void upLoadLeftTime(Integer time, String token, String uin, RequestCallback callback);
}
