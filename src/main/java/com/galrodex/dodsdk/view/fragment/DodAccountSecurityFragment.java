/*
 * Shows an account security web page for the logged-in user inside a WebView. init() builds the
 * page URL from the user manager's uin, account name, token and bound phone, plus the configured
 * app id, and loads it. The close button reads a static flag. When it is set, it closes the mobile
 * code fragment and switches to the account center. Otherwise it just finishes. newInstance()
 * hands out one cached instance, but callers may also construct their own.
 */
package com.galrodex.dodsdk.view.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodAccountSecurityFragment extends DodLoginBaseFragment {
    private RelativeLayout mCloserl;
    /**
     * One shared instance returned by newInstance(); callers that use new get separate fragments.
     */
    private static DodAccountSecurityFragment fragment;

    /**
     * Creates the cached instance on the first call and returns that same object on every later
     * call.
     */
    public static DodAccountSecurityFragment newInstance(){
        if (fragment == null){
            fragment = new DodAccountSecurityFragment();
        }
        return  fragment;
    }

    /**
     * Writes a static field, so the value applies to every instance, including the cached one.
     */
    public void setAccountCenterPush(boolean accountCenterPush) {
        isAccountCenterPush = accountCenterPush;
    }

    /**
     * Static, so it keeps the last value set through any instance until it is set again.
     */
    private static boolean isAccountCenterPush;
    private WebView mWebView;
    private static final String TAG = "DodSDK";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public class TestJavaScriptInterface {

        private String testJavaScriptInterface() {
            return "hello javascript";
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_account_security_layout"), null);
        init();
        return mView;
    }
    private void init() {
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext,"close_btnB"));
        mCloserl.setOnClickListener(this);
        /**************************web加载**********************************/
        // 添加JavaScript的支持
        mWebView = mView.findViewById(ResourceUtils.getId(mContext,"webcontent"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Ignores the WebView cache and loads from the network, so the page reflects current
            // account data each time.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes an object under the name "android" to page scripts; its only method is private
        // and carries no JavascriptInterface annotation. Before API 17 any page could reach it by
        // reflection, so it is not exposed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TestJavaScriptInterface(), "android");
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, keeping navigation
                // inside this fragment.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成，调用
                Log.d("WebView", "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 页面开始加载，调用
                Log.d("WebView", "onPageStarted");
            }
        });
        String t_uin = DodUserManager.getInstance().getUin();
        String t_appid = DodCoreConfig.AppID;
        String t_account = DodUserManager.getInstance().getLoginAccount();
        String t_token = DodUserManager.getInstance().getToken();
        // A bound phone marks the user as not a guest ("0"), and an empty one as a guest ("1").
        String t_guest = !TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone()) ? "0" : "1";
        // Parameters are appended in a fixed order, for example
        // uin=1001&appid=7&account_name=…&token=…&guest=1.
        String urlStr = DodCoreConfig.AccountSecurityUrl+"?uin="+t_uin+"&appid="+t_appid+"&account_name="+t_account+"&token="+t_token+"&guest="+t_guest;
        // the token is masked before logging
        DodSdkLogger.i(TAG, urlStr.replace("&token=" + t_token + "&", "&token=***&"));
        mWebView.loadUrl(urlStr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mCloserl) {
            if (isAccountCenterPush){
                // Closes the cached mobile code fragment first, then switches from this page to
                // the cached account center fragment.
                DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(),getFragmentManager());
                DodAccountCenterFragment fragment = DodAccountCenterFragment.newInstance();
                DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(),
                        DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
            else {
                finish();
            }
        }
    }

}
