/*
 * Support page: a WebView loads the configured KefuUrl with the user id, app id and current role
 * and area values appended as query parameters, and a close button removes the fragment. The
 * instance is cached through newInstance, and onDestroy clears the cache. JavaScript is enabled,
 * and from API 17 on a Java object is added to pages under the name android.
 */
package com.galrodex.dodsdk.view.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodKeFuFragment extends DodLoginBaseFragment {
    private  static final String TAG = "DodSDK";
    private WebView mWebView;
    private RelativeLayout mCloserl;
    /**
     * Cached like the other fragments; every newInstance call after the first returns the same
     * object until it is destroyed.
     */
    private static DodKeFuFragment keFuFragment;

    /**
     * Returns the cached instance, creating it on first use or after onDestroy has cleared it.
     */
    public static DodKeFuFragment newInstance(){
        if(keFuFragment==null) {
            keFuFragment = new DodKeFuFragment() ;
        }
        return keFuFragment ;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (keFuFragment == this) {
            keFuFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_kefu_layout"), null);

        init();
        return mView;
    }

    private void init() {
        mCloserl = mView.findViewById(ResourceUtils.getId(mContext, "close_btnB"));
        mCloserl.setOnClickListener(this);
        mWebView = mView.findViewById(ResourceUtils.getId(mContext, "webcontent"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With LOAD_NO_CACHE the page is fetched from the network on each load instead of from
            // the cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    //不使用缓存
        }
        //（2）设置JavaScript可用
        mWebView.getSettings().setJavaScriptEnabled(true);

        //（3）设置H5调用Java的接口; before API 17 any page could reach it by reflection, so not there
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TestJavaScriptInterface(), "android");
        }

        //（1）新建WebViewClient
        WebViewClient mWebViewClient = new WebViewClient() {
            // Returning false keeps link navigation inside this WebView instead of passing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回false，在当前WebView中加载页面
                return false;
            }
            //页面开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("WebView", "onPageStarted");
            }
            //页面结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebView", "onPageFinished");
            }

        };

        //设置WebViewClient
        mWebView.setWebViewClient(mWebViewClient);
        // uid and appid are appended as they are, without encoding. For example, uid 1001, appid 7
        // and role name "Red Fox" produce
        // ?uid=1001&appid=7&roleid=...&rolename=Red%20Fox&worldid=....
        String uid = DodUserManager.getInstance().getUin();
        String appid = DodCoreConfig.AppID;
        String rolid = ConstantsRoleInfo.RoleId;
        String rolname = ConstantsRoleInfo.RoleName;
        String worldid = ConstantsRoleInfo.AreaName;
        String url = DodCoreConfig.KefuUrl;
        // The role and area values are URL-encoded, so spaces, ampersands or non-ASCII characters
        // in them cannot split a parameter.
        String kefuUrl = url + "?" + "uid=" + uid + "&" + "appid=" + appid + "&" + "roleid=" + Uri.encode(rolid) + "&" + "rolename=" + Uri.encode(rolname) + "&" + "worldid=" + Uri.encode(worldid);
        // The full URL, including the user id, is written to the SDK log.
        DodSdkLogger.i(TAG, kefuUrl);
        mWebView.loadUrl(kefuUrl);


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        /*
         取消按钮
         */
        if (v == mCloserl) {

            // Only removes this fragment; the cached reference is dropped later, in onDestroy.
            DodSdkUtils.closeFragment(this, getFragmentManager());
        }
    }

    /**
     * （4）注入到H5的Java对象
     */
    public class TestJavaScriptInterface {

        private String testJavaScriptInterface() {
            return "hello javascript";
        }

    }
}
