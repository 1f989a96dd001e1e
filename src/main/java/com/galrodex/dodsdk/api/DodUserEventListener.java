/*
 * Each account request reports its result through the method named for it. The login variants hand
 * over the resulting DodSDKUser, and most others pass the server's code and message. One
 * implementation receives every flow, so it tells flows apart by which method fires.
 */
package com.galrodex.dodsdk.api;

import org.json.JSONObject;

/**
 * Results of the account requests, delivered on the main thread to the login screens.
 */
public interface DodUserEventListener {
    void onLoginFailed(int code, String msg);

    void onLoginSuccess(DodSDKUser user);

    void onQuickLoginSuccess(DodSDKUser user);

    void onGuestRegLoginSuccess(DodSDKUser user);

    void onMobileCodeLoginSuccess(DodSDKUser user);

    void onFlashLoginSuccess(DodSDKUser user);

    void onQuickLoginFailed(int loginType);

    void onNeedSetMobilePwd();

    void onNeedActive();

    void onActiveRet(int code, String msg);

    void OnMobileLoginCheck(int code, String msg, String type, int loginType);

    void onSendSms(int code, String msg, String type);

    void onGetAccountMsg(int code, String msg);

    void onSetPwdMsgRet(int code, String msg, DodSDKUser user);

    void onBindMobileMsg(int code, String msg);

    void onOldMobileSendSms(int code, String msg);

    void onOldBindMobileMsg(int code, String msg);

    void onOldMobileChangeNewMobile(int code, String msg);

    void onRegMobileAccount(int code, String msg);

    void onVerifyCode(int code, String msg, String uiName);

    void onCheckRealNameMsg(int code, String msg, DodSDKUser user);

    void onSetNppaRealName(int code, String msg, DodSDKUser user);

    void onRealNameMsg(int code, String msg, DodSDKUser user);

    /**
     * Within this interface, the only method that gets the reply as a JSONObject rather than as
     * separate fields.
     */
    void onGetToken(int code, JSONObject json);

    void onDataReport(int code, String msg);

    void onDodFinish();
}
