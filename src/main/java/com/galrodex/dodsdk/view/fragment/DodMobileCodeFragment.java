/*
 * Hosts a web verification page in a WebView loaded from DodCoreConfig.CaptchaUrl and relays its
 * result to the screen that asked for it. The page calls jsBridge.getData with a JSON string, and
 * getData posts it to the main thread. There, toFragment reads ret, randstr and ticket, switches
 * back to the screen named by UIName and, unless ret is 2, hands the values and UIName to
 * DodUserManager.VerifyCode. setUiName must be called before the result arrives, since the empty
 * default matches no screen. init runs on each view creation and again each time the fragment is
 * shown after being hidden, reloading the page.
 */
package com.galrodex.dodsdk.view.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码识别UI
 */
public class DodMobileCodeFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private static DodMobileCodeFragment mobileCodeFragment;

    private WebView webview;
    private WebSettings webSettings;
    /**
     * Holds the last ret value read; a value of 2 skips the VerifyCode call.
     */
    private int code = 0;
    private String ticket;
    private String randStr;
    private String StrUrl;
    private String UIName = "";

    public static DodMobileCodeFragment newInstance() {
        if (mobileCodeFragment == null) {
            mobileCodeFragment = new DodMobileCodeFragment();
        }
        return mobileCodeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_code_layout"), null);
        init();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d(TAG, "onHiddenChanged: ");
            // Showing the fragment again rebuilds the WebView setup and reloads the page, so each
            // verification starts fresh.
            init();
        }
    }

    private void init() {
        webview = mView.findViewById(ResourceUtils.getId(mContext, "web_view"));
        webview.setBackgroundColor(0); // 设置背景色
        webview.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are followed only when isSameOrigin matches them to the captcha URL;
                // returning true always stops the WebView's own navigation, so other links are
                // dropped.
                if (isSameOrigin(url, StrUrl)) {
                    view.loadUrl(url);
                }
                return  true;
            }
        });
        webSettings.setJavaScriptEnabled(true);
        // The page sees this object as jsBridge, and only its @JavascriptInterface methods can be
        // called from script.
        webview.addJavascriptInterface(new JsBridgeUtils(), "jsBridge");
        StrUrl = DodCoreConfig.CaptchaUrl;
        Log.e(TAG, "StrUrl: " + StrUrl);
        // An empty configured URL leaves the WebView blank.
        if (!TextUtils.isEmpty(StrUrl)) {
            webview.loadUrl(StrUrl);
        }
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        // Scheme and host are compared without case and ports exactly. Uri.getPort returns -1 for
        // a URL with no port, so an explicit default port against an implicit one counts as a
        // different origin.
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    public class JsBridgeUtils {
        /**
         * Called from the WebView's JavaScript thread, not the main thread, so the result is
         * handed to the main thread.
         */
        @JavascriptInterface
        public void getData(final String data) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    toFragment(data);
                }
            });
            // This log runs on the script thread right away, before toFragment runs on the main
            // thread.
            Log.e(TAG, "UIName: " + UIName);
        }
    }

    public void toFragment(String data) {
        Log.d(TAG, "data: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing ret leaves code at its earlier value. A missing randstr or ticket throws
            // and is printed, and the routing below still runs with the values already held.
            if (jsonObject.has("ret")) {
                code = jsonObject.getInt("ret");
            }
            Log.d(TAG, "code: " + code);
            randStr = jsonObject.getString("randstr");
            ticket = jsonObject.getString("ticket");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // hideToFragment hides this fragment and shows the named screen in rl_login_root; an
        // unknown name switches nothing, but VerifyCode below still runs.
        if (UIName.equals("DodMobileLoginFragment")) {
            DodSdkUtils.hideToFragment(this, DodMobileLoginFragment.newInstance(),
                    getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if ((UIName.equals("DodMobileReSetPasswordFragment"))) {
            DodSdkUtils.hideToFragment(this, DodMobileReSetPasswordFragment.newInstance(),
                    getFragmentManager(), DodMobileReSetPasswordFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (UIName.equals("DodMobileRegisterFragment")) {
                DodSdkUtils.hideToFragment(this, DodMobileRegisterFragment.newInstance(),
                        getFragmentManager(), DodMobileRegisterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (UIName.equals("DodGuestMobileBindFragment")) {
            DodSdkUtils.hideToFragment(this, DodGuestMobileBindFragment.newInstance(),
                    getFragmentManager(), DodGuestMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (UIName.equals("DodMobileChangeFragment")) {
            DodSdkUtils.hideToFragment(this, DodMobileChangeFragment.newInstance(),
                    getFragmentManager(), DodMobileChangeFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (UIName.equals("DodMobileUnbindFragment")) {
            DodSdkUtils.hideToFragment(this, DodMobileUnbindFragment.newInstance(),
                    getFragmentManager(), DodMobileUnbindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
        if (code != 2) {
            DodUserManager.getInstance().VerifyCode(randStr, ticket, UIName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setUiName (String name) {
        this.UIName = name;
    }
}
