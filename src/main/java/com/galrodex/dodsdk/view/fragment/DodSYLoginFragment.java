/*
 * Shows the carrier one-key phone login page when DodCoreConfig.FlashLoginInit is set. Otherwise,
 * or when that page fails to open, it hands the login container to the mobile login fragment.
 * onCreateView applies the portrait and landscape themes before opening the auth page, so the page
 * uses them. The second listener handles what the user does on that page. A back press is routed
 * by the static account-center flag and the login state. A token result ends any current session
 * and passes the token to DodUserManager.mobileFlashLogin.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ConfigUtils;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DodSYLoginFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private long loginClickTime = 0;
    private final int BLANK_TIME = 2000;
    /**
     * Shared instance that newInstance returns on every call; the back-press path below removes
     * the fragment through this field rather than through this.
     */
    private static DodSYLoginFragment dodSYFragment = null;
    /**
     * Static, so a value set through the setter stays in force for later shows of the page until
     * it is set again.
     */
    private static boolean isAccountCenterPush ;//判断是不是由DodAccountCenterFragment拉起的手机快捷登录界面
    public void setAccountCenterPush(boolean accountCenterPush){
        isAccountCenterPush = accountCenterPush;
    }
    public static DodSYLoginFragment newInstance() {
        if (dodSYFragment == null) {
            dodSYFragment = new DodSYLoginFragment();
        }
        return dodSYFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the saved account names, not the phone numbers, through the base class.
        initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);//获取输入的账号密码
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_account_login_shanyan"), null);
        DodSdkUtils.setFragmentType(true);
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_login_pull_up_succ");
        //设置一键登录UI
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(mContext), ConfigUtils.getCJSLandscapeUiConfig(mContext));
        //尝试打开闪验界面
        if (DodCoreConfig.FlashLoginInit) {
            // FlashLoginInit decides the path up front; when it is false the one-key page is never
            // tried.
            openLoginActivity();
        } else {
            AccountLogin();
        }
        return mView;
    }
    //跳转账号登录页面
    private void AccountLogin() {
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_account_login_click");
        // Reached both from the initial check and from a failed auth-page open, so both paths end
        // on the same mobile login page in the rl_login_root container.
        DodSdkUtils.removeToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }
    private void openLoginActivity() {

        Log.d(TAG, "openLoginActivity: ");
        // The first listener reports whether the auth page opened, and the second reports each
        // user action on the opened page.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Only 1000 counts as opened; any other code sends the user straight to account
                // login.
                if (1000 == code) {
                    DodUserManager.getInstance().shushuDataReport("dod_event_sdk_shanyan_authorization_succ");

                    Log.e(TAG, "1拉起授权页成功： _code==" + code + "   _result==" + result);
                } else {//出现异常时可切换到其他登录方式
                    Log.e(TAG, "1拉起授权页失败： _code==" + code + "   _result==" + result);
                    AccountLogin();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                if (1011 == code) { //授权页被取消
                    Log.e(TAG, "1用户点击授权页返回： _code==" + code + "   _result==" + result);
                    boolean logined = DodUserManager.getInstance().isLogined();
                    boolean needSetReal = DodUserManager.getInstance().getNeedSetReal();

                    // Opened from the account center: go back there without touching the login
                    // state.
                    if (isAccountCenterPush){
                        //想要跳回DodAccountCenterFragment
                        DodAccountCenterFragment dodAccountCenterFragment = DodAccountCenterFragment.newInstance();
                        DodSdkUtils.removeToFragment(dodSYFragment,dodAccountCenterFragment, getFragmentManager(),
                                DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                    } else {
                        // Logged in but real-name info still needed: the online-time tips are
                        // shown and no finish() is called, unlike the two branches below.
                        if (logined && needSetReal) {
                            DodUserManager.getInstance().onLineTimeTips(true);
                        } else {
                            //取消登录
                            if (logined) {
                                // Cancelling while logged in logs out and tells the user with a
                                // long toast before closing.
                                DodUserManager.getInstance().logout();
                                String content = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                                ToastUtil.getInstance(mContext).showLoginSuccessToast(content, Toast.LENGTH_LONG);
                                finish();
                            } else {
                                // Not logged in: DodUserManager is told the login was cancelled,
                                // then the page closes.
                                DodUserManager.getInstance().cancelLogin();
                                finish();
                            }
                        }
                    }

                } else if (1000 == code) {//闪验成功获取运营商token后会回调此处
                    Log.e(TAG, "用户点击登录获取token成功： _code==" + code + "   _result==" + result);
                    // Any existing session is ended first, so the flash login starts from a
                    // logged-out state.
                    if (DodUserManager.getInstance().isLogined()) {
                        DodUserManager.getInstance().logout();
                    }

                    // If the result is not JSON or has no token key, the error is printed and the
                    // empty string is still passed to mobileFlashLogin.
                    String token = "";
                    try {
                        token = new JSONObject(result).getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DodUserManager.getInstance().mobileFlashLogin(token);

                } else { //其他原因获取授权信息失败可使用其他登录方式
                    // Unlike a failed page open, this branch only logs and opens no other login
                    // page.
                    Log.e(TAG, "用户点击登录获取token失败： _code==" + code + "   _result==" + result);
                }
            }
        });
    }


}
