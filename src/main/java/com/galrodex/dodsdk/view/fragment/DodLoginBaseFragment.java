/*
 * Receives user-event callbacks from the DodUserManager singleton and turns each result into UI:
 * status or error messages through DodSdkErrorDefine, fragment switches inside the rl_login_root
 * container, progress-dialog dismissal, and finishing the SDK activities. Every login-success
 * callback takes one path: show a toast, bump a report counter in shared preferences, record the
 * name or phone in an autocomplete history, then let loginTips pick a follow-up screen or finish.
 * The histories are comma-joined strings under two preference keys; initAutoCompleteAccounts loads
 * one into mAccount_pwd, and RemoveAccountPwd and saveAutoCompleteAccounts write them back. The
 * static payShow, mainMask and KEY are shared by every instance.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodSdkErrorDefine;
import com.galrodex.dodsdk.api.DodUserEventListener;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so concrete login screens extend it, inheriting these callback handlers and the
 * history helpers, and override onUpdate where they need it.
 */
public abstract class DodLoginBaseFragment extends Fragment implements DodUserEventListener, View.OnClickListener {

    /**
     * Set in onCreate to the application context held by DodCache, not the hosting activity, so it
     * can be used for resources and toasts even when getActivity() is null.
     */
    protected Context mContext;
    protected View mView;
    private static final String TAG = "DodSDK";

    protected long clickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted clicks, checked in onClick.
     */
    protected final int BLANK_TIME = 2000;

    /**
     * Static, so a value set through any instance's SetBasePayShow affects every fragment; when
     * true, loginTips finishes at once and skips the follow-up screens.
     */
    protected static boolean payShow = false;


    /**
     * Shared preference key for the login report counter; dataReport also stores it under
     * login_key_flag.
     */
    protected static volatile String KEY = "Login";


    /**
     * Static, so one mask view is shared by all fragments; SetMask on any instance replaces it for
     * all of them.
     */
    protected static View mainMask;//mask

    /**
     * Filled only in onCheckRealNameMsg from the manager's real-name state; 1 or 2 there means the
     * user counts as verified.
     */
    protected volatile int NppaRealNameState;
    /**
     * Count of successful logins not yet reported: dataReport increments it in preferences and
     * onDataReport resets it to 0 after a report returns code 0.
     */
    protected volatile int dataReportNum;
    /**
     * Preference key of the comma-joined account-name history.
     */
    protected volatile String KEY_AUTO_ACCOUNT="dod_key_auto_complete_account";
    /**
     * Preference key of the comma-joined phone history.
     */
    protected volatile String KEY_AUTO_PHONE="dod_key_auto_complete_phone";
    /**
     * Type codes passed to the history helpers; 0 is also accepted by saveAutoCompleteAccounts and
     * means the account history only.
     */
    protected final int TYPE_AUTO_ACCOUNT = 2;
    protected final int TYPE_AUTO_PHONE = 1;
    protected final int TYPE_AUTO_GUEST = 3;
    /**
     * Separator inside a history entry; the history helpers compare only the part before it with a
     * name or phone.
     */
    protected final String mFenge = "\u2763";

    /**
     * Null until initAutoCompleteAccounts runs with a phone or account type; RemoveAccountPwd
     * reads it without a null check, so that call must come first.
     */
    protected List<String> mAccount_pwd=null;

    /**
     * Screen name last received from OnMobileLoginCheck or onVerifyCode; the starting value is the
     * literal text "null".
     */
    private String UiType="null";

    public void SetBasePayShow(boolean isTrue){
        // Writes the static field, so it is not scoped to this instance.
        this.payShow=isTrue;
    }

    public void SetMask(View mask){
        this.mainMask=mask;
    }

    public void ShowMask(){
        if (this.mainMask != null) this.mainMask.setVisibility(View.VISIBLE);
    }
    /**
     * INVISIBLE hides the mask but keeps its layout space, unlike GONE.
     */
    public void ColseMask(){
        if (this.mainMask != null) this.mainMask.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes the manager's callbacks to this fragment; onHiddenChanged registers again when
        // the fragment becomes visible, so callbacks follow the fragment that is on screen.
        DodUserManager.getInstance().setUserEventListener(this);
        //临时context
        mContext = DodCache.getInstance().getApplicationContext();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Only on becoming visible; hiding does not unregister, so the last fragment shown keeps
        // receiving events.
        if (!hidden) {
            DodUserManager.getInstance().setUserEventListener(this);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        // Both the fragment-scoped and the global progress dialog are dismissed, since the request
        // may have shown either one.
        DodSdkUtils.hideProgressDialog(this);
        DodSdkUtils.hideProgressDialog();
        DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
    }

    /**
     * Decides what follows a login. With no bound phone it may ask for an account upgrade; with a
     * bound phone it checks real name, then minor status, then account deletion. Every path ends
     * in finish() except the two deletion branches that switch to
     * DodAccountSecuriLoginTipsFragment and return, so the activities close even after
     * NeedShowRealName or getCanOnlineTime are triggered. On an exception finish() is called in
     * the catch and again after it.
     */
    protected void loginTips(DodSDKUser user) {
        try {
            // A payment flow skips all follow-up checks and only closes the screens.
            if (payShow) {
                finish();
            } else {
                Log.d(TAG, "user.getNeedSetReal(): " + user.getNeedSetReal());
                Log.d(TAG, "user.getIsNotAdult(): " + user.getIsNotAdult());
                DodUserManager.getInstance().setQiYuUserInfo();
                if (TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone())) {
                    // The upgrade prompt is requested only when the manager reports online time
                    // left; otherwise this branch just finishes.
                    if (DodUserManager.getInstance().hasOnlineTime()) {
                        DodUserManager.getInstance().NeedShowAccountUpGradeView();
                    }
                } else {
                    // Real name is requested only when the user needs it and no certified name is
                    // stored yet; the minor check is reached only when that is not the case.
                    if (user.getNeedSetReal() && TextUtils.isEmpty(DodUserManager.getInstance().getCertificName())) {
                        DodUserManager.getInstance().NeedShowRealName();
                    } else if (user.getIsNotAdult()) {
                        DodUserManager.getInstance().getCanOnlineTime();
                    } else if (user.isAccDeleteTag()) {
                        int mUnBlockTime = user.getmUnBlockTime();
                        // A positive unblock time shows the security tips with that time; a
                        // negative one shows the deletion-finished tips; exactly 0 falls through
                        // to finish().
                        if (mUnBlockTime > 0) {
                            DodAccountSecuriLoginTipsFragment fragment = new DodAccountSecuriLoginTipsFragment();
                            fragment.SetUnBlockTime(mUnBlockTime);
                            DodSdkUtils.removeToFragment(DodLoginBaseFragment.this, fragment, getFragmentManager(), DodAccountSecuriLoginTipsFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                            return;
                        } else if (mUnBlockTime < 0) {
                            DodAccountSecuriLoginTipsFragment fragment = new DodAccountSecuriLoginTipsFragment();
                            fragment.SetShowType(DodAccountSecuriLoginTipsFragment.AccountShowTipsType.Account_DELETE_FINISH_TIPS);
                            DodSdkUtils.removeToFragment(DodLoginBaseFragment.this, fragment, getFragmentManager(), DodAccountSecuriLoginTipsFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                            return;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
        finish();
    }

    private void otherHander(DodSDKUser user,boolean isUpgrade,Fragment fragment,FragmentManager fragmentManager){
        if (user.getNeedSetPwd()) {
            DodMobileReSetPasswordFragment passwordFragment = new DodMobileReSetPasswordFragment();
            passwordFragment.setShowBack(false);
            DodSdkUtils.removeToFragment(fragment, passwordFragment, fragmentManager, DodMobileReSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else {
            if (isUpgrade) {
                DodUserManager.getInstance().getCanOnlineTime();
            }
            finish();
        }
    }

    /**
     * 判断用户是否需要走防沉迷限制
     */
    public boolean ShowFcmTips(DodSDKUser user){
        // Returns true only when anti-addiction applies, the user is a minor or still needs a real
        // name, and no play time is left; for example getmLeftGameTime() returning 0 logs the user
        // out and yields true, while 1 yields false.
        if (user.getIsFcm()) {
            if (user.getIsNotAdult() || user.getNeedSetReal()) {
                if (user.getmLeftGameTime() <= 0) {
                    DodUserManager.getInstance().logout(); //强制退出
                    return true;
                }
            }
        }
        return false;
    }

    // MARK: 登录成功监听
    private void showLoginSuccessTips(DodSDKUser user){
        // Users under anti-addiction who are minors or lack a real name get no toast, only a log
        // line; everyone else gets a long toast with the login name formatted into
        // dod_login_success_desc.
        if (user.getIsFcm()) {
            if (user.getIsNotAdult() || user.getNeedSetReal()) {
                Log.d(TAG,"showLoginSuccessTips: "+mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_login_success_fcm_tips_text")));
            }else{
                String loginSuccess = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
                ToastUtil.getInstance(mContext).showLoginSuccessToast(loginSuccess, Toast.LENGTH_LONG);
            }
        }else{
            String loginSuccess = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_login_success_desc"), user.getLoginName());
            ToastUtil.getInstance(mContext).showLoginSuccessToast(loginSuccess, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onLoginSuccess(DodSDKUser user) {
        // The logged text is the full toString() of the user.
        DodSdkLogger.i(TAG,getClass().getSimpleName() + "　onLoginSuccess:user:" + user.toString());
        try {
            showLoginSuccessTips(user);
            DodSdkUtils.hideProgressDialog(this);
            dataReport();
            // Login type 2 records the phone history, every other type the account history;
            // bindMode true moves an existing entry to the top instead of leaving the list
            // unchanged.
            if(DodUserManager.getInstance().getLoginType()==2){
                saveAutoCompleteAccounts(user,TYPE_AUTO_PHONE,true);
            }
            else {
                saveAutoCompleteAccounts(user,0,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // In finally so the next screen is chosen even when the toast, the counter or the
            // history write throws.
            loginTips(user);
        }

    }

    @Override
    public void onQuickLoginSuccess(DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        try {
            showLoginSuccessTips(user);
            dataReport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            loginTips(user);
        }
    }

    @Override
    public void onGuestRegLoginSuccess(DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        try {
            showLoginSuccessTips(user);
            dataReport();
            // A guest with an empty password is not recorded; getUserPwd() must not be null here
            // or the catch below swallows the error and loginTips is skipped.
            if(!user.getUserPwd().isEmpty()) {
                saveAutoCompleteAccounts(user, 0,true);
            }
            // Inside the try rather than in finally, so any earlier exception skips loginTips for
            // guest logins.
            loginTips(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMobileCodeLoginSuccess(DodSDKUser user){
        try {
            showLoginSuccessTips(user);
            DodSdkUtils.hideProgressDialog(this);
            dataReport();
            // bindMode false: if the phone is already in the history, saveAutoCompleteAccounts
            // returns without changing its order.
            saveAutoCompleteAccounts(user,TYPE_AUTO_PHONE,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            loginTips(user);
        }
    }

    @Override
    public void onFlashLoginSuccess(DodSDKUser user){
        try {
            showLoginSuccessTips(user);
            DodSdkUtils.hideProgressDialog(this);
            dataReport();
            saveAutoCompleteAccounts(user,TYPE_AUTO_PHONE,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            loginTips(user);
        }
    }

    @Override
    public void onGetAccountMsg(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        try {
            // Code 0 passes the literal "1" to onUpdate and code 37 passes a localized message;
            // any other code is shown as an error.
            if (code == 0) {
                this.onUpdate("1");
            } else if (code == 37) {
                this.onUpdate(this.mContext.getResources().getString(ResourceUtils.getStringId(this.mContext, "DODSDK_MOBILE_IS_ACCOUNT_ERR")));
            } else {
                DodSdkErrorDefine.notifyFailedMsg(this.mContext, msg, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses that react to onGetAccountMsg.
     */
    public void onUpdate(String msg){}

    @Override
    public void onSetPwdMsgRet(int code, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        Log.d(TAG, "onSetPwdMsgRet: " + code + msg);
        // On success message -52 is shown, then the flow goes from a reset-password fragment
        // instance to the account center when logged in, or to the password-verify screen when
        // not.
        if (code != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -52);
            boolean isLogined = DodUserManager.getInstance().isLogined();
            final DodAccountCenterFragment accountCenterFragment = DodAccountCenterFragment.newInstance();
            if (isLogined) {
                DodSdkUtils.removeToFragment(DodMobileReSetPasswordFragment.newInstance(), accountCenterFragment, getFragmentManager(), DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                DodSdkUtils.removeToFragment(DodMobileReSetPasswordFragment.newInstance(), DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        }
    }

    @Override
    public void onNeedSetMobilePwd() {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.d(getTag(), "onNeedSetMobilePwd");
        DodMobileReSetPasswordFragment fragment = new DodMobileReSetPasswordFragment();
        fragment.setShowBack(false);
        DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodMobileReSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }

    @Override
    public void onQuickLoginFailed(int code) {
        DodSdkUtils.hideProgressDialog(this);
        // A failed quick login records an analytics event and falls back to the DodSYLoginFragment
        // screen.
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_shanyan_click");
        DodSYLoginFragment accountFragment=DodSYLoginFragment.newInstance();
        String className = DodSYLoginFragment.class.getName();
        DodSdkUtils.removeToFragment(this,accountFragment,
                getFragmentManager(),
                className,
                ResourceUtils.getId(mContext, "rl_login_root"));
    }

    @Override
    public void onNeedActive() {
        DodSdkUtils.hideProgressDialog(this);
        DodLoginActiveFragment activeFragment = DodLoginActiveFragment.newInstance();
        String className = DodLoginActiveFragment.class.getName();
        // Uses hideToFragment rather than removeToFragment, so this fragment is passed to a
        // different helper than most switches in this class.
        DodSdkUtils.hideToFragment(this, activeFragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
    }

    @Override
    public void onActiveRet(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkLogger.i(TAG, "on active ret " + code);
        // Only failures are shown; a success here produces no message or navigation.
        if (code != 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void OnMobileLoginCheck(int code,String msg,String type,int LoginType){
        Log.e(TAG, "OnMobileLoginCheck:ret = "+code+",info = "+msg+",type = "+type+",SendCode = "+LoginType);
        DodSdkUtils.hideProgressDialog(this);
        // Code 0 stores the screen name and starts that screen's countdown when it is not empty;
        // 50 opens the code-entry screen labelled for mobile login; other codes are shown as
        // errors.
        if(code==0){
            UiType=type;
            if(!type.isEmpty()){
                FragmentCountDownTime(UiType);
            }
            DodSdkErrorDefine.notifyFailedMsg(mContext, -20);
        }
        else if(code==50){
            DodMobileCodeFragment fragment = DodMobileCodeFragment.newInstance();
            fragment.setUiName("DodMobileLoginFragment");
            String className = DodMobileCodeFragment.class.getName();
            DodSdkUtils.showFragment(fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
        }
        else{
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    /**
     * Maps a screen name to that fragment's newInstance() and calls setData(true); names not
     * listed here do nothing.
     */
    public void FragmentCountDownTime(String type){
        if(type.equals("DodMobileLoginFragment")){
            DodMobileLoginFragment fragment = DodMobileLoginFragment.newInstance();
            fragment.setData(true);
        }
        else if(type.equals("DodMobileRegisterFragment")){
            DodMobileRegisterFragment fragment = DodMobileRegisterFragment.newInstance();
            fragment.setData(true);
        }
        else if(type.equals("DodGuestMobileBindFragment")){
            DodGuestMobileBindFragment fragment = DodGuestMobileBindFragment.newInstance();
            fragment.setData(true);
        }
        else if(type.equals("DodMobileReSetPasswordFragment")){
            DodMobileReSetPasswordFragment fragment = DodMobileReSetPasswordFragment.newInstance();
            fragment.setData(true);
        }
        else if(type.equals("DodMobileChangeFragment")){
            DodMobileChangeFragment fragment = DodMobileChangeFragment.newInstance();
            fragment.setData(true);
        }
        else if(type.equals("DodMobileUnbindFragment")){
            DodMobileUnbindFragment fragment = DodMobileUnbindFragment.newInstance();
            fragment.setData(true);
        }
    }

    @Override
    public void onSendSms(int code, String msg,String type) {
        Log.d(TAG, "onSendSms: ret = "+code+",info = "+msg+",Type = "+type);
        DodSdkUtils.hideProgressDialog(this);
        // Message -20 is shown before the countdown starts, the reverse of the order in
        // OnMobileLoginCheck.
        if(code==0){
            DodSdkErrorDefine.notifyFailedMsg(mContext, -20);
            FragmentCountDownTime(type);
        }
        else if(code==50){
            DodMobileCodeFragment fragment = DodMobileCodeFragment.newInstance();
            if(type.equals("DodMobileReSetPasswordFragment")){
                fragment.setUiName("DodMobileReSetPasswordFragment");
            }
            else if(type.equals("DodMobileRegisterFragment")){
                fragment.setUiName("DodMobileRegisterFragment");
            }
            else if(type.equals("DodGuestMobileBindFragment")) {
                fragment.setUiName("DodGuestMobileBindFragment");
            }
            else if(type.equals("DodMobileLoginFragment")) {
                fragment.setUiName("DodMobileLoginFragment");
            }
            else if(type.equals("DodMobileUnbindFragment")) {
                fragment.setUiName("DodMobileUnbindFragment");
            }
            else if(type.equals("DodMobileChangeFragment")) {
                fragment.setUiName("DodMobileChangeFragment");
            }

            String className = DodMobileCodeFragment.class.getName();
            DodSdkUtils.showFragment(fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
        }
        else{
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }

    }

    /**
     * An empty type does nothing; four names switch to that screen, login, reset and register
     * through removeToFragment and guest binding through hideToFragment; other names do nothing.
     */
    public void CloseFragment(String type){
        Log.d(TAG, "CloseFragment: "+type);
        if(!type.isEmpty()){
            if(type.equals("DodMobileLoginFragment")){
                DodMobileLoginFragment fragment = DodMobileLoginFragment.newInstance();
                DodSdkUtils.removeToFragment(this, fragment,
                        getFragmentManager(), DodMobileLoginFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root"));
            }
            else if(type.equals("DodMobileReSetPasswordFragment")){
                DodSdkUtils.removeToFragment(this, DodMobileReSetPasswordFragment.newInstance(), getFragmentManager(), DodMobileReSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
            else if(type.equals("DodMobileRegisterFragment")){
                DodSdkUtils.removeToFragment(this, DodMobileRegisterFragment.newInstance(), getFragmentManager(), DodMobileRegisterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
            else if(type.equals("DodGuestMobileBindFragment")){
                DodSdkUtils.hideToFragment(this, DodGuestMobileBindFragment.newInstance(), getFragmentManager(), DodGuestMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        }
    }

    @Override
    public void onBindMobileMsg(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        // On success message -40 is shown; a user who still needs a real name is sent to the
        // real-name screen with a close button, otherwise the login callback fires unless the bind
        // screen was opened from the account center, and the activities finish.
        if (code == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -40);
            if (DodUserManager.getInstance().getNeedSetReal()) {
                DodAccountRealNameAgainFragment fragment = new DodAccountRealNameAgainFragment();
                fragment.setShowClose(true);
                DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                if (!DodGuestMobileBindFragment.newInstance().getAccountCenterPush()) {
                    DodUserManager.getInstance().xhRegReport();
                    // Reports the registration and notifies the game of the login with the
                    // manager's current user and custom parameters.
                    DodUserManager.getInstance().getLoginCallback().onLoginSuccess(DodUserManager.getInstance().getDodUser(), DodUserManager.getInstance().getLoginCustomParams());
                }
                finish();
            }

        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void onOldMobileSendSms(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (code == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -20);

        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void onOldBindMobileMsg(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        if (code == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -51);
            // The flag marks a finished old-phone step: the first success sets it and moves to the
            // change-phone screen, a later success clears it and finishes inside the login flow,
            // or hides the mask and closes this fragment outside it.
            if (!DodUserManager.getInstance().getIsUnBindMobile()) {
                DodUserManager.getInstance().setIsUnBindMobile(true);
                DodMobileChangeFragment fragment = DodMobileChangeFragment.newInstance();
                DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodMobileChangeFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                if (DodSdkUtils.fragmentIsLogin()) {
                    DodUserManager.getInstance().setIsUnBindMobile(false);
                    finish();
                } else {
                    ColseMask();
                    DodSdkUtils.closeFragment(DodLoginBaseFragment.this, getFragmentManager());
                }
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void onOldMobileChangeNewMobile(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        // Outside the login flow a phone change also closes this fragment, logs the user out and
        // finishes, so the user must sign in again.
        if (code == 0) {
            DodSdkErrorDefine.notifyFailedMsg(mContext, -51);
            if (DodSdkUtils.fragmentIsLogin()) {
                finish();
            } else {
                ColseMask();
                DodSdkUtils.closeFragment(DodLoginBaseFragment.this, getFragmentManager());
                DodUserManager.getInstance().logout();
                finish();
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }

    }

    @Override
    public void onRegMobileAccount(int code, String msg) {
        DodSdkUtils.hideProgressDialog(this);
        DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
    }

    @Override
    public void onVerifyCode(int code, String msg,String type) {
        Log.d(TAG, "onVerifyCode: ===="+code+"==="+msg+"===="+type);
        // Stored before branching so the failure branch below can compare against the same screen
        // name.
        UiType=type;
        // On success, the screen that requested the captcha decides the next request: bind and
        // register send an SMS to the login phone, reset sends a mobile SMS, change sends to the
        // new number, unbind sends to the bound phone, and any other name checks whether the phone
        // is registered.
        if (code == 0) {
            //返回成功
            if(type.equals("DodGuestMobileBindFragment")){
                // 发送验证码
                DodUserManager.getInstance().bindMobileSendSms(DodUserManager.getInstance().getLoginPhoneNum(), "DodGuestMobileBindFragment");
            }
            else if(type.equals("DodMobileRegisterFragment")){
                // 发送验证码
                DodUserManager.getInstance().bindMobileSendSms(DodUserManager.getInstance().getLoginPhoneNum(), "DodMobileRegisterFragment");
            }
            else if(type.equals("DodMobileReSetPasswordFragment")){
                DodUserManager.getInstance().mobileSendSms(DodUserManager.getInstance().getLoginPhoneNum());
            }
            else if(type.equals("DodMobileChangeFragment")){
                String newBindMobileNum = DodUserManager.getInstance().getNewBindMobileNum();
                // 发送验证码
                DodUserManager.getInstance().oldMobileSendSms(newBindMobileNum, "DodMobileChangeFragment");
            }
            else if(type.equals("DodMobileUnbindFragment")) {
                // 发送验证码
                DodUserManager.getInstance().oldMobileSendSms(DodUserManager.getInstance().getBindPhone(), "DodMobileUnbindFragment");
            }
            //这里是登陆页面的验证码输入成功，需要去验证手机号用户是否注册，
            else{
                DodUserManager.getInstance().mobileLoginCheck();
            }
        } else {
            // On failure the user returns to the screen that asked; a failed check from the
            // change-phone screen returns to DodMobileUnbindFragment, and the unbind screen has no
            // branch here.
            if (type.equals("DodMobileLoginFragment")) {
                DodMobileLoginFragment fragment = DodMobileLoginFragment.newInstance();
                String className = DodMobileLoginFragment.class.getName();
                DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
            } else if (UiType.equals("DodMobileReSetPasswordFragment")) {
                DodMobileReSetPasswordFragment fragment = DodMobileReSetPasswordFragment.newInstance();
                String className = DodMobileReSetPasswordFragment.class.getName();
                DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
            } else if (UiType.equals("DodMobileRegisterFragment")) {
                DodMobileRegisterFragment fragment = DodMobileRegisterFragment.newInstance();
                String className = DodMobileRegisterFragment.class.getName();
                DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
            } else if (UiType.equals("DodGuestMobileBindFragment")) {
                DodGuestMobileBindFragment fragment = DodGuestMobileBindFragment.newInstance();
                String className = DodGuestMobileBindFragment.class.getName();
                DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
            } else if (UiType.equals("DodMobileChangeFragment")) {
                DodMobileUnbindFragment fragment = DodMobileUnbindFragment.newInstance();
                String className = DodMobileUnbindFragment.class.getName();
                DodSdkUtils.hideToFragment(this, fragment, getFragmentManager(), className, ResourceUtils.getId(mContext, "rl_login_root"));
            }
        }
    }

    @Override
    public void onCheckRealNameMsg(int code, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        Log.d(TAG, "查询实名认证返回的结果，ret: " + code + ",info:" + msg);
        // The real-name state is written on the user: code 0 gives 1, codes 45 and 47 give 2, any
        // other code gives 0 with an error shown; on code 0 loginTips or finish() runs before the
        // navigation below.
        if (code == 0) {
            user.setNeedSetReal(false);
            user.setNppaRealNameState(1);
            DodSdkErrorDefine.notifyFailedMsg(mContext, -50);
            if(DodSdkUtils.fragmentIsLogin()){
                loginTips(user);
            }
            else {
                finish();
            }
        } else if (code == 45) {
            //认证中
            user.setNppaRealNameState(2);
            Log.d(TAG, "认证中...... ");
        } else if (code == 47) {
            //查询失败
            user.setNppaRealNameState(2);
            Log.d(TAG, "查询失败...... ");
        } else {
            user.setNppaRealNameState(0);
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
        // Read from the manager rather than the user passed in; state 1 or 2 opens the real-name
        // screen in verified mode, anything else in unverified mode, and it is always opened as if
        // pushed from the account center.
        NppaRealNameState = DodUserManager.getInstance().getRealNameState();
        Log.d(TAG, "查询后返回的NppaRealNameState：" + NppaRealNameState);
        DodAccountRealNameAgainFragment fragment = new DodAccountRealNameAgainFragment();
        fragment.setShowClose(true);
        if (NppaRealNameState == 2 || NppaRealNameState == 1) {
            //是否已经认证
            fragment.setIsRealName(true);
        } else {
            fragment.setIsRealName(false);
        }
        fragment.setAccountCenterPush(true);
        DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }

    @Override
    public void onSetNppaRealName(int code, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        Log.d(TAG, "onSetUnifiedRealName: " + msg +"， code:"+code);

        // Code 45 is handled the same as 0: the user no longer needs a real name and the success
        // message -50 is shown.
        if (code == 0 || code == 45) {
            Log.d(TAG, "身份证: ***,姓名:***");
            user.setNeedSetReal(false);
            DodSdkErrorDefine.notifyFailedMsg(mContext, -50);
            if(DodSdkUtils.fragmentIsLogin()){

                // Inside the login flow the game gets the login callback only when online time
                // remains and a phone is bound; loginTips then runs either way.
                if(DodUserManager.getInstance().hasOnlineTime()&&!TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone())){
                    DodUserManager.getInstance().xhRegReport();
                    DodUserManager.getInstance().getLoginCallback().onLoginSuccess(user, DodUserManager.getInstance().getLoginCustomParams());
                }
                loginTips(user);
            }
            else {
                finish();
            }
        }
        else  {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void onRealNameMsg(int code, String msg, DodSDKUser user) {
        DodSdkUtils.hideProgressDialog(this);
        // Same as onSetNppaRealName but only code 0 counts as success, and the user's real-name
        // state is also set to 1.
        if (code == 0) {
            user.setNeedSetReal(false);
            user.setNppaRealNameState(1);
            DodSdkErrorDefine.notifyFailedMsg(mContext, -50);
            if(DodSdkUtils.fragmentIsLogin()){

                if(DodUserManager.getInstance().hasOnlineTime()&&!TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone())){
                    DodUserManager.getInstance().xhRegReport();
                    DodUserManager.getInstance().getLoginCallback().onLoginSuccess(user, DodUserManager.getInstance().getLoginCustomParams());
                }
                loginTips(user);
            }
            else {
                finish();
            }
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, msg, code);
        }
    }

    @Override
    public void onGetToken(int code, JSONObject json) {
        // Default to empty strings, so a missing JSON field leaves the others as read and the
        // empty value is used below.
        String uin = "";
        String token = "";
        String info = "";
        DodSdkUtils.hideProgressDialog(this);
        try {
            uin = json.getString("uin");
            token = json.getString("token");
            info = json.getString("info");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == 0) {
            // Sets the password with the returned uin and token and the temporary password the
            // manager holds.
            DodUserManager.getInstance().setPassword(uin, token, DodUserManager.getInstance().getmTmpPwd());
        } else {
            DodSdkErrorDefine.notifyFailedMsg(mContext, info, code);
        }
    }

    @Override
    public void onDataReport(int code, String msg) {
        // Only a successful report resets the counter; on failure it keeps growing with each
        // login.
        if (code == 0) {
            dataReportNum = 0;
            DodCache.getInstance().SaveDataToSP(KEY, dataReportNum);
        }
    }

    /**
     * Falls back to the activity reference that DodLoginActivity holds when the fragment is
     * detached.
     */
    protected Activity getDodActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            activity = DodLoginActivity.getDodLoginActivity();
        }
        return activity;
    }

    /**
     * Finishes every activity in DodCache's deque that is not already finishing and removes it
     * from the deque; if anything in that loop throws, it falls back to finishing the hosting
     * activity, and a second failure is only printed.
     */
    protected void finish() {
        Deque<Activity> activityList = DodCache.getInstance().getActivityRef();
        try {
            for (Activity activity : activityList) {
                if(!activity.isFinishing()) {
                    activityList.remove(activity);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                getActivity().finish();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    @Override
    public void onDodFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Math.abs makes a clock set backwards also count as a recent click; the base handler does
        // nothing more after the check.
        if (Math.abs(System.currentTimeMillis() - clickTime) < BLANK_TIME) {
            DodSdkLogger.d(TAG, "avoid double click!");
            return;
        }
    }

    /**
     * Reads the counter under KEY (0 when absent), adds one and writes it back with
     * login_key_flag; commit() writes synchronously. Example: a stored 2 becomes 3.
     */
    private void dataReport() throws Exception {

        dataReportNum = DodCache.getInstance().getDodSharedPreferences().getInt(KEY, 0);
        dataReportNum ++;
        DodCache.getInstance().getDodSharedPreferences().edit().putInt(KEY, dataReportNum).putString("login_key_flag", KEY).commit();
        DodSdkLogger.d(TAG, "KEY: " + KEY + " dataReportNum:" + dataReportNum);
    }

    protected void initAutoCompleteAccounts(int type){
        SharedPreferences share = DodCache.getInstance().getDodSharedPreferences();
        // Reset first so an unknown type, including TYPE_AUTO_GUEST, leaves the list null.
        mAccount_pwd=null;
        if(type==TYPE_AUTO_PHONE){
            String accountHistory=share.getString(KEY_AUTO_PHONE,"");
            System.out.println("accountHistory:***");
            List<String> account=Arrays.asList(getAccount(accountHistory));
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // RemoveAccountPwd must be able to remove from it.
            mAccount_pwd=new ArrayList<>(account);

        }
        else if(type==TYPE_AUTO_ACCOUNT){
            String accountHistory=share.getString(KEY_AUTO_ACCOUNT,"");
            System.out.println("accountHistory:***");
            String[] accounts=getAccount(accountHistory);
            System.out.println("ACCOUNTS:***");
            List<String> account_pwd= Arrays.asList(accounts);
            mAccount_pwd=new ArrayList<>(account_pwd);
        }
    }

    /**
     * True only when the first phone-history entry contains the separator with text on both sides
     * of a split; an empty history gives a zero-length array and false.
     */
    protected boolean hasMobilePwd(){
        SharedPreferences dodSharedPreferences = DodCache.getInstance().getDodSharedPreferences();
        String accountHistory=dodSharedPreferences.getString(KEY_AUTO_PHONE,"");
        String[] accounts = getAccount(accountHistory);
        if(accounts!=null&&accounts.length>0){
            String[] split = accounts[0].split(mFenge);
            if(split!=null&&split.length>1){
                return true;
            }
        }
        return false;
    }

    protected void RemoveAccountPwd(int position,int type){
        // Positions at or past the end are ignored; the whole list is then rewritten to the key
        // matching the type, and any other type only changes the in-memory list.
        if(position<mAccount_pwd.size()){
            mAccount_pwd.remove(position);
            SharedPreferences share = DodCache.getInstance().getDodSharedPreferences();
            if(type==TYPE_AUTO_PHONE){
                String accounts=list2str(mAccount_pwd);
                share.edit().putString(KEY_AUTO_PHONE, accounts).commit();
            }
            else if(type==TYPE_AUTO_ACCOUNT){
                String accounts=list2str(mAccount_pwd);
                share.edit().putString(KEY_AUTO_ACCOUNT, accounts).commit();
            }
        }
    }

    /**
     * Joins with commas and no trailing comma; an empty list yields an empty string. Example: [a,
     * b] becomes "a,b".
     */
    protected String list2str(List<String> strs){
        StringBuilder strBuilder = new StringBuilder();
        //使用 for 循环遍历集合中的字符串元素
        for(int i=0;i<strs.size();i++) {
            if(i==strs.size()-1){
                strBuilder.append(strs.get(i));
            }else{
                strBuilder.append(strs.get(i)+",");
            }
        }
        return strBuilder.toString();
    }

    protected  String[] getAccount(String accountStr){
        String[] accounts=new String[]{};
        // The empty check matters because splitting "" yields one empty element; with it an empty
        // history is a zero-length array. Trailing empty parts are dropped, so "a," reads back as
        // [a].
        if(!accountStr.isEmpty()){

            accounts=accountStr.split(",");
        }
        return accounts;
    }

    /**
     * Puts the account name, the phone or both at the front of their history lists. Type 0 writes
     * the account list, TYPE_AUTO_PHONE the phone list, and TYPE_AUTO_GUEST both but only moves
     * entries already present. A user with neither a name nor a phone writes nothing.
     */
    protected void saveAutoCompleteAccounts(DodSDKUser user, int type,boolean bindMode){
        if(user==null) return;
        String accountName = user.getLoginName();
        String phone=user.getPhoneNum();
        if(TextUtils.isEmpty(accountName)&&TextUtils.isEmpty(phone)){
            return;
        }
        SharedPreferences share = DodCache.getInstance().getDodSharedPreferences();
        // shared by the account and the phone pass; an entry keeps the name only, never the password
        boolean hasDuplicate=false;
        if(type==0||type==TYPE_AUTO_GUEST){
            if(!accountName.isEmpty()) {
                // Splitting an empty stored value gives [""], so the first save of "alice" writes
                // "alice,", which getAccount reads back as [alice].
                List<String> account_pwd = Arrays.asList(share.getString(KEY_AUTO_ACCOUNT,"").split(","));
                List<String> account_pwd_ad=new ArrayList<>(account_pwd);
                // Walks from the end so removing an entry does not shift the indexes still to be
                // visited; every entry whose part before the separator equals the name is removed.
                for(int i=account_pwd_ad.size()-1;i>=0;i--){
                    String temp=account_pwd_ad.get(i);
                    if(temp.split(mFenge)[0].equals(accountName)){
                        account_pwd_ad.remove(temp);
                        hasDuplicate=true;
                    }
                }
                // && binds tighter than ||, so any non-guest type always adds the name, while a
                // guest adds it only when a matching entry was just removed.
                if(type!=TYPE_AUTO_GUEST||type==TYPE_AUTO_GUEST&&hasDuplicate) {
                    account_pwd_ad.add(0,accountName);
                    String saveAccount=list2str(account_pwd_ad);
                    share.edit().putString(KEY_AUTO_ACCOUNT, saveAccount).commit();
                }
            }
        }
        if(type==TYPE_AUTO_PHONE||type==TYPE_AUTO_GUEST){
            // hasDuplicate may already be true from the account pass, in which case a guest also
            // gets the phone added even if no phone entry matched.
            if(!phone.isEmpty()) {
                List<String> account_pwd = Arrays.asList(share.getString(KEY_AUTO_PHONE,"").split(","));
                List<String> account_pwd_ad=new ArrayList<>(account_pwd);
             for(int i=account_pwd_ad.size()-1;i>=0;i--){
                    String temp=account_pwd_ad.get(i);
                    if(temp.split(mFenge)[0].equals(phone)){
                        // Without bindMode an existing phone returns at once and the phone list is
                        // not rewritten; the account list may already have been committed above.
                        if(!bindMode){
                            return;
                        } else {
                            account_pwd_ad.remove(temp);
                            hasDuplicate=true;
                        }
                    }
                }
                if(type!=TYPE_AUTO_GUEST||type==TYPE_AUTO_GUEST&&hasDuplicate){
                    // The phone goes to index 0, so the newest login is offered first; for example
                    // [111, 222] after a bindMode save of 222 becomes [222, 111].
                    account_pwd_ad.add(0,phone);
                    String savePhone=list2str(account_pwd_ad);
                    share.edit().putString(KEY_AUTO_PHONE, savePhone).commit();
                }

            }
        }

    }

}
