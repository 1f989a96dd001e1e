/*
 * Shows a customer-service web page in a full-screen WebView and closes when the close_btnB view
 * is clicked. init turns off the WebView cache, enables JavaScript and registers an object under
 * the name "android". It then builds the page URL from DodCoreConfig.KefuUrl plus uid, appid and
 * role query parameters. Any navigation the page starts is handed to the system as an ACTION_VIEW
 * intent and the activity finishes, so following a link leaves this screen. onDestroy destroys the
 * WebView before calling the superclass.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodCustomerActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private RelativeLayout mCloserl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, because init looks up close_btnB and webcontent in it.
        setContentView(ResourceUtils.getLayoutId(this, "dod_customer_layout"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        AbScreenUtils.hideBottomUIMenu(this);
        init();
    }

    private void init() {
        mCloserl = findViewById(ResourceUtils.getId(this, "close_btnB"));
        mCloserl.setOnClickListener(this);
        mWebView = findViewById(ResourceUtils.getId(this, "webcontent"));
        // setCacheMode is called only on KitKat and later; older versions keep the WebView's
        // default cache mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Scripts on the page reach this object under the global name android.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebView", "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("WebView", "onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebView", "shouldOverrideUrlLoading url" + url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                finish();
                return true;
            }
        });

        String uid = DodUserManager.getInstance().getUin();
        String appid = DodCoreConfig.AppID;
        String roleid = Uri.encode(ConstantsRoleInfo.RoleId);
        String rolename = Uri.encode(ConstantsRoleInfo.RoleName);
        String worldid = Uri.encode(ConstantsRoleInfo.AreaName);
        // Example: uid "123" and appid "9" give KefuUrl +
        // "?uid=123&appid=9&roleid=…&rolename=…&worldid=…". The area name is sent under the
        // worldid key.
        String kefurl = "";
        // A logged-in user is identified by uin; with no uin the device ID is sent as uid instead.
        // The role values are URL-encoded, so names with reserved characters reach the server
        // intact.
        if (!TextUtils.isEmpty(uid)) {
            kefurl = DodCoreConfig.KefuUrl + "?uid=" + uid + "&appid=" + appid + "&roleid=" + roleid + "&rolename=" + rolename + "&worldid=" + worldid;
        } else {
            kefurl = DodCoreConfig.KefuUrl + "?uid=" + DodSdkUtils.getDeviceID() + "&appid=" + appid + "&roleid=" + roleid + "&rolename=" + rolename + "&worldid=" + worldid;
        }
        // The full URL, with uid and role data, is written both to DodSdkLogger and to logcat.
        DodSdkLogger.i("DodSDK",kefurl);
        Log.d("DodSDK","KefuUrl: " +kefurl);
        mWebView.loadUrl(kefurl);
    }

    @Override
    public void onClick(View view) {
        // Only mCloserl is registered with this listener in init.
        if (view == mCloserl) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView comes from the layout and is released nowhere else in this class, so it is
        // destroyed here before the superclass step.
        mWebView.destroy();
        super.onDestroy();
        Log.d("DodSDK", "onDestroy: DodCustomerActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DodSDK", "onResume: DodCustomerActivity");
    }

    /**
     * Object exposed to page scripts as android. It holds one private method that returns a fixed
     * string.
     */
    static class JavaScriptInterface {
        private String JavaScriptInterface() {
            return "hello javascript";
        }
    }


}
