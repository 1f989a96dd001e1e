/*
 * Offers the login choices (one-click login through OneKeyLoginManager, phone login and guest
 * login) and starts the one the user picks. updateView shows or hides each button according to the
 * DodCoreConfig login-type flags. The one-click path sets the authorization page themes, then
 * openLoginActivity opens the page with two listeners. One falls back to the phone login screen if
 * the page fails to open. The other either logs in with the returned token or, on a back result,
 * returns to the account center, finishes, or cancels the login. The static isAccountCenterPush
 * flag decides which of these the back result takes.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.ConfigUtils;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DodAccountLoginFragment extends DodLoginBaseFragment {
    private static DodAccountLoginFragment dodAccountLoginFragment;
    private RelativeLayout mCloserl;
    private Button mMobQuickLogin;
    private Button mAccountLogin;
    private Button mGuestLogin;
    /**
     * Time of the last accepted one-click tap, in milliseconds; the starting value of 0 lets the
     * first tap through.
     */
    private long loginClickTime = 0L;
    private static final String TAG = "DodSDK";
    /**
     * Debounce window for the one-click button, in milliseconds.
     */
    private final int BLANK_TIME = 2000;
    private final String key = "Account_Login";
    /**
     * Static, so a value set through any instance applies to all of them and stays until it is set
     * again. It is read only in the one-click back branch.
     */
    private static boolean isAccountCenterPush;

    public void setAccountCenterPush(boolean accountCenterPush) {
        isAccountCenterPush = accountCenterPush;
    }

    /**
     * Returns a lazily created single shared instance, kept until it is destroyed. The one-click
     * callbacks use this static instance when switching fragments.
     */
    public static DodAccountLoginFragment newInstance() {
        if (dodAccountLoginFragment == null) {
            dodAccountLoginFragment = new DodAccountLoginFragment();
        }
        return dodAccountLoginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at creation, before any view exists, passing the base-class constant
        // TYPE_AUTO_ACCOUNT.
        initAutoCompleteAccounts(TYPE_AUTO_ACCOUNT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (dodAccountLoginFragment == this) {
            dodAccountLoginFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base-class KEY is set to Account_Login each time the view is built.
        KEY = key;
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_account_login_layout"), null);
        init();
        // Reported on every view creation, so each time the view is rebuilt the event is sent
        // again.
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_login_pull_up_succ");
        return mView;
    }
    private void init() {
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "back_button_rl"));
        mCloserl.setOnClickListener(this);
        mMobQuickLogin = mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mMobQuickLogin.setOnClickListener(this);
        mAccountLogin = mView.findViewById(ResourceUtils.getId(mContext, "other_btn"));
        mAccountLogin.setOnClickListener(this);
        mGuestLogin = mView.findViewById(ResourceUtils.getId(mContext, "guest_btn"));
        mGuestLogin.setOnClickListener(this);
        updateView();
    }

    private void updateView() {
        // Each flag is applied on its own. INVISIBLE keeps the hidden buttons' space, so the
        // visible ones stay where they are.
        if (DodCoreConfig.LoginTypeFlash) {
            mMobQuickLogin.setVisibility(View.VISIBLE);
        } else {
            mMobQuickLogin.setVisibility(View.INVISIBLE);
        }
        if (DodCoreConfig.LoginTypeMobile) {
            mAccountLogin.setVisibility(View.VISIBLE);
        } else {
            mAccountLogin.setVisibility(View.INVISIBLE);
        }
        if (DodCoreConfig.LoginTypeGuest) {
            mGuestLogin.setVisibility(View.VISIBLE);
        } else {
            mGuestLogin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloserl) {
            // the back button does nothing here
        } else if (v == mMobQuickLogin) {
            // The event is reported before the debounce check, so ignored taps are reported too.
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_shanyan_click");
            // For example, after an accepted tap at 10000 ms, a tap at 11500 gives 1500 < 2000 and
            // is ignored, while one at 12100 passes and becomes the new reference. Math.abs also
            // blocks taps if the clock moves back by less than 2000.
            if (Math.abs(System.currentTimeMillis() - loginClickTime) < BLANK_TIME) {
                DodSdkLogger.d(TAG, "avoid double click!");
                return;
            }
            loginClickTime = System.currentTimeMillis();
            //open the one-click login page
            OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getCJSConfig(mContext), ConfigUtils.getCJSLandscapeUiConfig(mContext));
            // Portrait and landscape themes are set right before each opening, so the page uses
            // the config current at that moment.
            openLoginActivity();
        } else if (v == mAccountLogin) {
            /**
             * Fill in the phone number to log in to the page
             * */
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_account_login_click");
            DodSdkUtils.removeToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                    DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (v == mGuestLogin) {
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_guest_login_click");
            // Any existing session is logged out before the guest login request.
            if (DodUserManager.getInstance().isLogined()) {
                DodUserManager.getInstance().logout();
            }
            DodUserManager.getInstance().guestLogin();
            // The progress dialog is raised right after the guest login request is made.
            DodSdkUtils.showProgressDialog(this, false);
        }
    }

    /**
     * Jump to login account
     */
    private void AccountLogin() {
        // Fallback used when the authorization page fails to open.
        DodSdkUtils.removeToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
    }

    private void openLoginActivity() {
        // The first listener reports whether the page opened, and the second reports the user's
        // action on it; in both, only code 1000 takes the success branch.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Any code other than 1000 goes to the phone login screen, so the user still has a
                // way to log in.
                if (1000 == code) {
                    DodUserManager.getInstance().shushuDataReport("dod_event_sdk_shanyan_authorization_succ");
                    Log.e("DodSdk", "拉起授权页成功： _code==" + code + "   _result==" + result);
                } else {
                    Log.e("DodSdk", "拉起授权页失败： _code==" + code + "   _result==" + result);
                    /*
                    show login page
                    */
                    AccountLogin();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                if (1011 == code) {
                    Log.e("DodSdk", "用户点击授权页返回： _code==" + code + "   _result==" + result);
                    // The login and real-name flags are read before any branch below changes them.
                    boolean hasLogin = DodUserManager.getInstance().isLogined();
                    boolean needSetReal = DodUserManager.getInstance().getNeedSetReal();
                    if (isAccountCenterPush) {
                        DodAccountCenterFragment accountCenterFragment = DodAccountCenterFragment.newInstance();
                        // The static instance is used as the source fragment; newInstance keeps it
                        // pointing at the live fragment until onDestroy clears it.
                        DodSdkUtils.removeToFragment(dodAccountLoginFragment, accountCenterFragment, getFragmentManager(),
                                DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                    } else {
                        // When not opened from the account center there are three cases. Logged in
                        // and needing real-name setup shows the online-time tips. Logged in
                        // otherwise logs out with a toast and finishes. Not logged in cancels the
                        // login and finishes.
                        if (hasLogin && needSetReal) {
                            DodUserManager.getInstance().onLineTimeTips(true);
                        } else if (hasLogin) {
                            DodUserManager.getInstance().logout();
                            String logoutTip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                            ToastUtil.getInstance(mContext).showLoginSuccessToast(logoutTip, Toast.LENGTH_LONG);
                            finish();
                        } else {
                            // 点击授权页的返回，则将登录界面进行关闭
                            DodUserManager.getInstance().cancelLogin();
                            finish();
                        }
                    }
                } else if (1000 == code) {
                    // the result carries the login token, so it is not logged
                    Log.e("DodSdk", "用户点击登录获取token成功： _code==" + code);
                    // Any existing session is ended before the new token login.
                    if (DodUserManager.getInstance().isLogined()) {
                        DodUserManager.getInstance().logout();
                    }
                    // If the result is not JSON or has no token field, the exception is printed,
                    // token stays empty, and that value is still passed to mobileFlashLogin.
                    String token = "";
                    try {
                        JSONObject json = new JSONObject(result);
                        token = json.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DodUserManager.getInstance().mobileFlashLogin(token);
                } else {
                    // Any other code is only logged; neither the page nor this screen is changed.
                    Log.e("DodSdk", "用户点击登录获取token失败： _code==" + code + "   _result==" + result);
                }
            }
        });
    }

}
