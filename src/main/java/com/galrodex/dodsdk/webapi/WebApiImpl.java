/*
 * Sends the SDK's login, account, real-name, payment and reporting calls to server scripts under
 * DodCoreConfig.URL and turns the replies into JSONObjects. Each public method builds a list of
 * name/value pairs and hands it to one of two private request overloads. The blocking overload
 * appends device and version fields and returns a JSONObject. The callback overload appends only
 * device_id and reports through RequestCallback. Both call DodHttpConnection.connect and turn its
 * exceptions into small JSON error objects keyed by ret, while shushuDataReport instead posts form
 * data through sendJsonPost to its own configured URL.
 */
package com.galrodex.dodsdk.webapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.dmlt.tracking.sdk.V2Tracking;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xh.ad.XHADMethod;

public class WebApiImpl implements WebApi {

    /**
     * Blocking request: adds the shared device fields to the caller's list, which it changes in
     * place, then connects and parses the reply. Because callers already add appid, the list ends
     * up holding appid twice. Results: a timeout gives {"ret":-404}, a bad URL gives {"ret":-2},
     * another IOException gives ret -9999 with the message, and a reply that is not a JSON object
     * gives ret -3 with a resource text. org.json accepts the unquoted keys in the "{ret:%d}"
     * strings.
     */
    private JSONObject request(String url, List<Pair<String, String>> params) {
        String connect_ret = "";
        try {
            String strDeviceId = DodSdkUtils.getDeviceID();
            // TextUtils.isEmpty also treats null as empty, so each device field is sent as ""
            // rather than the text "null" when it is missing.
            params.add(new Pair<>("device_id", TextUtils.isEmpty(strDeviceId) ? "" : strDeviceId));
            String blackBox = DodSdkUtils.GetBlackBox();
            params.add(new Pair<>("blackBox", TextUtils.isEmpty(blackBox) ? "" : blackBox));
            params.add(new Pair<>("os", "android"));
            String imei = DodSdkUtils.getImei();
            params.add(new Pair<>("Imei", TextUtils.isEmpty(imei) ? "" : imei));
            String mac = DodSdkUtils.getMac();
            params.add(new Pair<>("Mac", TextUtils.isEmpty(mac) ? "" : mac));
            String androidId = DodSdkUtils.getAndroidID();
            params.add(new Pair<>("AndroidID", TextUtils.isEmpty(androidId) ? "" : androidId));
            String strVersion = DodCoreConfig.Version;
            params.add(new Pair<>("version", TextUtils.isEmpty(strVersion) ? "" : strVersion));
            String uuid = DodSdkUtils.getDodUUID();
            params.add(new Pair<>("uuid", TextUtils.isEmpty(uuid) ? "" : uuid));
            // IdFa is always sent empty.
            params.add(new Pair<>("IdFa",""));
            params.add(new Pair<>("dm_ad_param", V2Tracking.getInstance().DMAdBaseParam(false)));
            // Added after the other device fields, so it follows the appid the caller already put
            // in the list.
            params.add(new Pair<>("appid", DodCoreConfig.AppID));
            connect_ret = DodHttpConnection.connect(url, params);
        } catch (MalformedURLException e) {
            connect_ret = String.format("{ret:%d}", -2);
        } catch (SocketTimeoutException e2) {
            connect_ret = String.format("{ret:%d}", -404);
        } catch (IOException e3) {
            // Without an application context the failure is still returned, only the user notice
            // is skipped.
            Context context = DodCache.getInstance().getApplicationContext();
            if (null != context) {
                DodSdkErrorDefine.notifyFailedMsg(context, e3.getMessage(), -3);
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("ret", -9999);
                jsonObj.put("info", e3.getMessage());
                return jsonObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonobj;
        try {
            // An empty or non-JSON reply from connect lands in the catch below. For example, an
            // HTML error page cannot be parsed here.
            jsonobj = new JSONObject(connect_ret);
        } catch (JSONException e2) {
            Context context = DodCache.getInstance().getApplicationContext();
            if (null != context) {
                DodSdkErrorDefine.notifyFailedMsg(context, -3);
            }
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("ret", -3);
                // The message comes from the string resource named
                // "dod_login_server_response_data_error" in the application's resources; "" without
                // a context.
                String failedMsg = context == null ? "" : context.getResources().getString(ResourceUtils.getStringId(context, "dod_login_server_response_data_error"));
                jsonObj.put("info", failedMsg);
                return jsonObj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only if putting into the fallback object itself fails, so callers can get
            // null in that case.
            jsonobj = null;
        }
        return jsonobj;
    }
    @SuppressWarnings("unchecked")
    private void request(final String url, final List<Pair<String, String>> params, final RequestCallback callback) {
        if (null == url) {
            return;
        }
        String connect_ret;
        try {
            String deviceId = DodSdkUtils.getDeviceID();
            params.add(new Pair<>("device_id", deviceId));
            connect_ret = DodHttpConnection.connect(url, params);
            if (TextUtils.isEmpty(connect_ret)) {
                // An empty reply uses the integer onFail overload with -3, while exception
                // failures below pass JSON-like strings.
                callback.onFail(-3);
                return;
            }
        } catch (MalformedURLException e) {
            // Each failure is reported once through onFail and ends the request, so the callback
            // gets onFail or onSuccess for one request, never both.
            connect_ret = String.format("{ret:%d}", -2);
            callback.onFail(connect_ret);
            return;
        } catch (SocketTimeoutException e2) {
            connect_ret = String.format("{ret:%d}", -404);
            callback.onFail(connect_ret);
            return;
        } catch (IOException e3) {
            // The message is put into the text unquoted.
            connect_ret = String.format("{ret:%d,info:%s}", -9999, e3.getMessage());
            callback.onFail(connect_ret);
            return;
        }
        // Error results from the server are also parsed and handed to onSuccess
        try {
            JSONObject jsonobj = new JSONObject(connect_ret);
            callback.onSuccess(jsonobj);
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that is not a JSON object reaches onFail with the parser's message text, not
            // a ret code.
            callback.onFail(e.getMessage());
        }
    }
    /**
     * Posts params as a form-encoded body and returns the first response line when the status is
     * 200. It returns "" for any other status or any exception, and null when a 200 body is empty,
     * since readLine gives null at end of stream. The connect and read timeouts are 3000 ms each,
     * so a call can block the caller for several seconds.
     */
    public static String sendJsonPost(String params, String httpUrl) {
        HttpURLConnection con = null;
        BufferedReader buffer = null;
        String resultBuffer = "";
        try {
            URL url = new URL(httpUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection","Keep-Alive");
            con.setRequestProperty("Charset","UTF-8");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            con.setRequestProperty("accept","application/json");

            // With no params the body is skipped entirely and only the headers are sent.
            if (params != null && !TextUtils.isEmpty(params)) {
                // getBytes() uses the platform charset, which is UTF-8 on Android, so the length
                // matches the UTF-8 bytes written below.
                con.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
                OutputStream os = con.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.flush();
                os.close();
            }
            // getResponseCode is what actually sends the request when no body was written.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only the first line of the response is read
                buffer = new BufferedReader(new InputStreamReader(con.getInputStream()));
                resultBuffer = buffer.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including early exceptions, where buffer or con can still be
            // null.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return resultBuffer;
    }
    @Override
    public JSONObject pay() {
        return null;
    }

    @Override
    public JSONObject mobileSendSms(final String mobile) {
        // Asks the server to send an SMS code to mobile. mobileLoginCheck posts the same script
        // with the same fields.
        final String url = DodCoreConfig.URL + "login/login_mobile_send_sms_captcha.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject VerificationCode(final String randstr, final String ticket, final String mobile) {
        final String url = DodCoreConfig.URL + "login/login_verify_captcha.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("randstr", randstr));
        params.add(new Pair("ticket", ticket));
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject findAccountPwdCode(final String accountName, final String mobile) {
        final String url = DodCoreConfig.URL + "login/login_find_dod_account_pwd.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("account_name", accountName));
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject mobileLoginCheck(String mobile) {
        // Same script and fields as mobileSendSms, so the two calls are indistinguishable to the
        // server.
        final String url = DodCoreConfig.URL + "login/login_mobile_send_sms_captcha.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject mobileLogin(String mobile, String passwd) {
        final String url = DodCoreConfig.URL + "login/login_verify_mobile_passwd.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        // account_type "1" goes with mobile-number login; normalLogin sends "2" for account-name
        // login.
        params.add(new Pair("account_type", "1"));
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("passwd", passwd));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject mobileVerifyCode(String mobile, String verifyCode) {
        // Checks an SMS code for mobile; the bind flow uses bindMobileVerifyCode, which also needs
        // a vfy_token.
        final String url = DodCoreConfig.URL + "login/login_verify_code.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("verify_code", verifyCode));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject normalRegAccount(String accountName, String passwd) {
        // Registers an account by name and password; phone registration uses RegMobileAccount
        // instead.
        final String url = DodCoreConfig.URL + "login/login_reg_account.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("account_name", accountName));
        params.add(new Pair("passwd", passwd));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject normalLogin(String accountName, String passwd) {
        final String url = DodCoreConfig.URL + "login/login_verify_passwd.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("account_type", "2"));
        params.add(new Pair("account_name", accountName));
        params.add(new Pair("passwd", passwd));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject setPassword(String token, String uin, String passwd) {
        // token and uin identify the logged-in account whose password is set.
        final String url = DodCoreConfig.URL + "login/login_set_passwd.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("uin", uin));
        params.add(new Pair("passwd", passwd));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject guestLogin() {
        // Sends only appid here; the device fields that request adds are all the server gets about
        // the guest.
        final String url = DodCoreConfig.URL + "login/login_guest.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject bindMobileSendSms(final String mobile) {
        // Sends the SMS code used by the bind step in bindMobileVerifyCode.
        final String url = DodCoreConfig.URL + "login/login_bind_mobile_send_sms_captcha.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject bindMobileVerifyCode(String mobile, String verifyCode, String vfyToken) {
        // vfy_token is passed through as given together with the SMS code.
        final String url = DodCoreConfig.URL + "login/login_guest_bind_mobile_v2.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("verify_code", verifyCode));
        params.add(new Pair("vfy_token", vfyToken));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject activeGame(String seq, String uin) {
        // seq and uin are forwarded as given for account activation.
        final String url = DodCoreConfig.URL +"login/login_active_account.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("uin", uin));
        params.add(new Pair("seq", seq));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject checkLogin(String token) {
        // Writes an Android debug log line with an empty message body on every call.
        Log.d("DodSDK1", "checkLogin: ");
        final String url = DodCoreConfig.URL + "login/check_login.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject dataReport(String key, Integer data, String uin) {
        // Wraps the single key/value in a JSON object and Base64-encodes it. Base64.DEFAULT
        // inserts line breaks and ends with a newline, so key "a" and data 5 give {"a":5} and then
        // "eyJhIjo1fQ==\n". If building fails, the request is still sent, holding only the fields
        // request appends.
        final String url = DodCoreConfig.URL + "data_report/report.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        JSONObject jsData = new JSONObject();
        try {
            jsData.put(key, data);
            String strJson = new String(Base64.encode(jsData.toString().getBytes(), Base64.DEFAULT));
            DodSdkLogger.d("DodSDK", strJson);
            params.add(new Pair("data", strJson));
            params.add(new Pair("uin", uin));
            params.add(new Pair("appid", DodCoreConfig.AppID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request(url, params);
    }

    @Override
    public void createOrder(String requestType, List<Pair<String, String>> params, RequestCallback callback) {
        String url = null;
        if (Constants.PLATFORM_WX.equals(requestType)) {
            url =  DodCoreConfig.URL + "charge/wx/wx_create_order.php";
        }
        if (Constants.PLATFORM_ALIPAY.equals(requestType)) {
            url =  DodCoreConfig.URL + "charge/alipay/alipay_create_order.php";
        }
        if (Constants.PLATFORM_WX_H5.equals(requestType)) {
            url =  DodCoreConfig.URL + "charge/wx/wx_create_order_h5_direct.php";
        }
        params.add(new Pair("appid", DodCoreConfig.AppID));
        // Role and server fields are added only when isDodXHAD is set.
        if (DodCoreConfig.isDodXHAD) {
            params.add(new Pair("ad_game_id", XHADMethod.getInstance().getGameId()));
            params.add(new Pair("role_id", ConstantsRoleInfo.RoleId));
            params.add(new Pair("role_name", ConstantsRoleInfo.RoleName));
            params.add(new Pair("role_level", ConstantsRoleInfo.RoleLevel));
            params.add(new Pair("server_id", ConstantsRoleInfo.AreaID));
            params.add(new Pair("server_name", ConstantsRoleInfo.AreaName));
        }
        request(url, params, callback);
    }

    @Override
    public String getCreateOrderUrl(String requestType, List<Pair<String, String>> params) {
        String url =  DodCoreConfig.URL + "charge/wx/wx_create_order_h5_direct.php";

        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("device_id", DodSdkUtils.getDeviceID()));
        if (DodCoreConfig.isDodXHAD) {
            params.add(new Pair("ad_game_id", XHADMethod.getInstance().getGameId()));
            params.add(new Pair("role_id", ConstantsRoleInfo.RoleId));
            params.add(new Pair("role_name", ConstantsRoleInfo.RoleName));
            params.add(new Pair("role_level", ConstantsRoleInfo.RoleLevel));
            params.add(new Pair("server_id", ConstantsRoleInfo.AreaID));
            params.add(new Pair("server_name", ConstantsRoleInfo.AreaName));
        }
        try {
            return DodHttpConnection.getHttpUrl(url, params).toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Returned only when the URL cannot be built.
        return "";
    }

    @Override
    public JSONObject checkCanCreateOrder(String uin, String productid, String price, String product_name) {
        final String url = DodCoreConfig.URL + "charge/check_can_create_order.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("uin", uin));
        params.add(new Pair("productid", productid));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("price", price));
        params.add(new Pair("product_name", product_name));
        return request(url, params);
    }

    @Override
    public void getCanOnlineTime(String appid, RequestCallback callback) {
        String url = DodCoreConfig.URL + "login/fcm_config.php";
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("appid", appid));
        request(url, params, callback);
    }

    @Override
    public JSONObject OldMobileSendSms(String mobile) {
        // Sends appid before mobile, the reverse of the newer SMS methods; the values sent are the
        // same.
        final String url = DodCoreConfig.URL + "login/send_mobile_sms_captcha.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("mobile", mobile));
        return request(url, params);
    }

    @Override
    public JSONObject OldBindMobileVerifyCode(String mobile, String verifyCode) {
        // Verifies an SMS code without the vfy_token that the newer bind flow sends.
        final String url = DodCoreConfig.URL + "login/verify_mobile_code.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("verify_code", verifyCode));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject OldMobileChangeNewMobile(String new_mobile, String new_mobile_code, String token, String old_mobile) {
        // Sends the new number with its code, the session token and the old number together in one
        // request.
        final String url = DodCoreConfig.URL + "login/login_change_mobile.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("new_mobile", new_mobile));
        params.add(new Pair("new_mobile_code", new_mobile_code));
        params.add(new Pair("token", token));
        // old_mobile is the number bound before the change, not a code.
        params.add(new Pair("old_mobile", old_mobile));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject mobileFlashLogin(String token) {
        // Adds flash_appid from DodCoreConfig.FlashAppId alongside the usual appid.
        final String url = DodCoreConfig.URL + "login/login_flash.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("flash_appid", DodCoreConfig.FlashAppId));
        return request(url, params);
    }

    @Override
    public JSONObject RegMobileAccount(String mobile, String verifyCode, String passwd) {
        final String url = DodCoreConfig.URL + "login/login_reg_mobile_account.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("passwd", passwd));
        params.add(new Pair("verify_code", verifyCode));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public void getLoginConfig(String appid, RequestCallback callback) {
        List<Pair<String, String>> params = new ArrayList();
        String url = DodCoreConfig.URL + "login/login_config.php";
        params.add(new Pair("appid", appid));
        request(url, params, callback);
    }

    @Override
    public void getTextConfig(String appid, final RequestCallback callback) {
        List<Pair<String, String>> params = new ArrayList();
        String url = DodCoreConfig.URL + "login/text_config.php";
        params.add(new Pair("appid", appid));
        request(url, params, callback);
    }
    @Override
    public void shushuDataReport(final String eventName, final String uin, final String numId,final int ret,final String eventTime) {
        if (TextUtils.isEmpty(DodCoreConfig.m_shushuAppId)) {
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            // Joins the release host string and AppID with "_", so host "h" with app id "7" gives
            // "h_7".
            jsObj.put("dod_appid",  DodCoreConfig.getReleaseHostUrlStr() + "_" + DodCoreConfig.AppID);
            jsObj.put("dod_url",  DodCoreConfig.ReleaseHostUrl);
            jsObj.put("OS","Android");
            jsObj.put("device_id", DodSdkUtils.getDeviceID());
            jsObj.put("sdkuin", uin);
            jsObj.put("numid", numId);
            jsObj.put("eventtime",String.valueOf(System.currentTimeMillis()));
            jsObj.put("devicemodel",DodSdkUtils.GetSystemModel());
            jsObj.put("selfcid",DodSdkUtils.getCid());
            jsObj.put("uuid",DodSdkUtils.getDodUUID());
            jsObj.put("ret", ret);
            jsObj.put("active_time", DodCache.getInstance().getDodSdkActiveTime());
            jsObj.put("pkg_name", DodSdkUtils.getPkgName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strUrl = DodCoreConfig.m_shushuReportUrl;
        JSONObject topJson = new JSONObject();
        try {
            topJson.put("#distinct_id", DodSdkUtils.getDodUUID());
            topJson.put("#type", "track");
            topJson.put("#event_name", eventName);
            topJson.put("#time", eventTime);
            topJson.put("app_version", DodCoreConfig.Version);
            topJson.put("network_type", DodSdkUtils.getAPNType());
            topJson.put("properties", jsObj);
            // The JSON is URL-encoded as UTF-8, so spaces become '+', and "appid" and "data" form
            // the body read by sendJsonPost.
            String params ="appid=" + DodCoreConfig.m_shushuAppId + "&data=" + URLEncoder.encode(topJson.toString(), "UTF-8");
            sendJsonPost(params,strUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void roleInfoDataReport(String uin) {
        String url = DodCoreConfig.URL + "data_report/report_role_info.php";
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("ad_game_id", XHADMethod.getInstance().getGameId()));
        params.add(new Pair("uin", uin));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("role_id", ConstantsRoleInfo.RoleId));
        params.add(new Pair("role_name", ConstantsRoleInfo.RoleName));
        params.add(new Pair("role_level", ConstantsRoleInfo.RoleLevel));
        params.add(new Pair("server_id", ConstantsRoleInfo.AreaID));
        params.add(new Pair("server_name", ConstantsRoleInfo.AreaName));
        request(url, params);
    }

    @Override
    public void xhRegReport(String uin, RequestCallback callback) {
        List<Pair<String, String>> params = new ArrayList();
        String url = DodCoreConfig.URL + "data_report/report_game_login.php";
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("uin", uin));
        request(url, params, callback);
    }

    @Override
    public void checkPayState(String app_order_id, RequestCallback callback) {
        List<Pair<String, String>> params = new ArrayList();
        String url = DodCoreConfig.URL + "charge/check_order_success.php";
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("app_order_id", app_order_id));
        request(url, params, callback);
    }

    @Override
    public void getURL(String appid, RequestCallback callback) {
        List<Pair<String, String>> params = new ArrayList();
        String url = DodCoreConfig.URL + "help/get_html_index.php";
        params.add(new Pair("sdk_ver", DodSdkUtils.getVersion()));
        params.add(new Pair("appid", appid));
        request(url, params, callback);
    }

    @Override
    public JSONObject findAccount(String mobile, String type) {
        final String url = DodCoreConfig.URL + "login/login_find_accountname_by_mobile.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("mobile", mobile));
        params.add(new Pair("account_type", type));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject setRealName(String account_name, String real_name, String id_card, String token) {
        final String url = DodCoreConfig.URL + "login/login_verify_real_name.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("account_name", account_name));
        params.add(new Pair("real_name", real_name));
        params.add(new Pair("id_card_str", id_card));
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }
    @Override
    public JSONObject ReportRealName(Integer behavior_type, Integer timestamps, String token){
        final String url = DodCoreConfig.URL + "login/login_nppa_update_loginout.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("behavior_type", behavior_type.toString()));
        params.add(new Pair("timestamps", timestamps.toString()));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }
    @Override
    public JSONObject getRealNameState(String token){
        final String url = DodCoreConfig.URL + "login/login_check_nppa_verify_result.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public JSONObject setNppaRealName(String token, String real_name, String id_card) {
        final String url = DodCoreConfig.URL + "login/login_nppa_verify_real_name.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("real_name", real_name));
        params.add(new Pair("id_card_str", id_card));
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        return request(url, params);
    }

    @Override
    public void upLoadLeftTime(Integer time, String token, String uin, RequestCallback callback) {
        final String url = DodCoreConfig.URL + "login/login_update_online_time.php";
        @SuppressWarnings("unchecked")
        List<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("token", token));
        params.add(new Pair("appid", DodCoreConfig.AppID));
        params.add(new Pair("uin", uin));
        params.add(new Pair("onlinetime", time.toString()));
        request(url, params, callback);
    }
}
