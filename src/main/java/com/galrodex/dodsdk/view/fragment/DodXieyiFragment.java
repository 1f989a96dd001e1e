/*
 * Shows the user agreement or the privacy policy in a WebView. For the combined type it shows a
 * notice text instead, and each of its two linked titles loads one of the pages. The caller sets
 * the show type, the push type and the account-center flag on the shared instance before showing
 * it. init reads them each time the view is created or the fragment is shown again. The close
 * button returns to the account center, the mobile login page or the guest bind page, chosen from
 * those settings.
 */
package com.galrodex.dodsdk.view.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

//用户协议和隐私政策
public class DodXieyiFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private WebView mWebView;
    private TextView mTitleTv, mContentTv;
    private View mCloseBtn;
    private String url;
    /**
     * Returned by every newInstance call; together with the static fields below, settings made on
     * it persist across shows until overwritten.
     */
    private static DodXieyiFragment xieyiFragment = null;
    /**
     * When true, close goes back to the account center and the push type is ignored.
     */
    private static boolean isAccountCenterPush ;
    public void setAccountCenterPush(boolean accountCenterPush){
        isAccountCenterPush = accountCenterPush;
    }
    public enum PushType {
        loginViewPushType,
        guestUpGradePushType
    }
    /**
     * Picks the page that close returns to; a null value falls to the final branch, which goes to
     * mobile login just like loginViewPushType.
     */
    private static PushType mPushType;

    public void SetPushType(PushType pushType) {
        mPushType = pushType;
    }

    public static DodXieyiFragment newInstance() {
        if (xieyiFragment == null) {
            xieyiFragment = new DodXieyiFragment();

        }
        return xieyiFragment;
    }

    /**
     * Must be set before the view is created or shown again, since init switches on it.
     */
    private XieYiType mShowType;

    public enum XieYiType {
        yinsiZhengCeType,  //隐私政策
        yongHuXieYiType,   //用户协议
        yinsiZhengCeAndYongHuXieYiType   //隐私政策与用户协议 界面
    }

    public void SetShowType(XieYiType xieYiType) {
        Log.e(TAG, "SetShowType: " + xieYiType);

        mShowType = xieYiType;
    }

    private void close(boolean isAgree) {
        try {
            // The close button passes false, so closing that way leaves the agreement flag
            // unchanged.
            if (isAgree) {
                DodUserManager.getInstance().setagreeXie(true);
            }
            if (isAccountCenterPush){
                Log.e(TAG, "close: DodAccountCenterFragment");
                DodAccountCenterFragment dodAccountCenterFragment = DodAccountCenterFragment.newInstance();
                DodSdkUtils.removeToFragment(this,dodAccountCenterFragment , getFragmentManager(),
                        DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else {
                if (PushType.loginViewPushType == mPushType) {
                    Log.e(TAG, "close: DodMobileLoginFragment");

                    // The page is blanked before hiding; when the reused fragment is shown again,
                    // init loads the chosen document afresh.
                    mWebView.loadUrl("about:blank");
                    DodSdkUtils.hideToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                            DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else if (PushType.guestUpGradePushType == mPushType) {
                    //访客页升级 执行绑定
                    mWebView.loadUrl("about:blank");
                    Log.e(TAG, "close: DodGuestMobileBindFragment");

                    DodSdkUtils.hideToFragment(this, DodGuestMobileBindFragment.newInstance(), getFragmentManager(),
                            DodGuestMobileBindFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                } else {
                    mWebView.loadUrl("about:blank");
                    DodSdkUtils.hideToFragment(this, DodMobileLoginFragment.newInstance(), getFragmentManager(),
                            DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is hidden and re-shown rather than recreated, so init reruns here to pick
        // up a show type set since the last display.
        if (!hidden) {
            init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_agreements_and_policies_layout"), null);

        init();
        return mView;
    }

    private void updateView() {
        // INVISIBLE rather than GONE keeps the WebView's layout space, so the swaps in the span
        // handlers do not change the screen's layout.
        mWebView.setVisibility(View.INVISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);
        mContentTv.setVisibility(View.VISIBLE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The span offsets below are character indices into this text: 35 to 41 covers the six
        // characters of 《用户协议》 and 42 to 48 covers 《隐私政策》. Any edit before or inside them must
        // move both pairs.
        String content = "请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款。您可以阅读《用户协议》和《隐私政策》了解详细的信息。如您同意，请点击“同意”开始接受我们的服务。";
        spannableStringBuilder.append(content);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Both titles draw in the red_FF6F86 colour with an underline to mark them as
                // links.
                ds.setColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Stores the chosen address in url, then shows the WebView in place of the notice
                // text; the privacy span below does the same with YinSiUrl.
                url = DodCoreConfig.XieyiUrl;
                mWebView.loadUrl(url);
                mWebView.setVisibility(View.VISIBLE);
                mContentTv.setVisibility(View.INVISIBLE);
                mTitleTv.setVisibility(View.INVISIBLE);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                url = DodCoreConfig.YinSiUrl;
                mWebView.loadUrl(url);
                mContentTv.setVisibility(View.INVISIBLE);
                mTitleTv.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
            }
        };

        // End offsets are exclusive: 41 stops just after 》 at index 40, so 和 at index 41 stays
        // unlinked.
        spannableStringBuilder.setSpan(userAgreementSpan, 35, 41, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(privacyPolicySpan, 42, 48, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTv.setText(spannableStringBuilder);
    }

    private void init() {
        // Views are looked up again on every call, and this fragment is their click listener so
        // onClick can single out the close button.
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_close_rl"));
        mCloseBtn.setOnClickListener(this);
        mTitleTv = mView.findViewById(ResourceUtils.getId(mContext, "dod_title_tv"));
        mTitleTv.setOnClickListener(this);
        mContentTv = mView.findViewById(ResourceUtils.getId(mContext, "dod_content_tv"));
        mContentTv.setOnClickListener(this);
        mWebView = mView.findViewById(ResourceUtils.getId(mContext, "dod_webView"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //不使用缓存加载页面
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript on the page can reach this object under the name "android"; before API 17
        // any page could reach it by reflection, so it is not exposed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new TestJavaScriptInterface(), "android");
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every followed link itself instead of
                // handing it to another app.
                return false;
            }
        });

        // Default kept for the combined type, which has no case in the switch and shows the notice
        // text instead of a page.
        url = DodCoreConfig.XieyiUrl;
        switch (mShowType) {
            case yongHuXieYiType: //用户协议
                url = DodCoreConfig.XieyiUrl;
                break;
            case yinsiZhengCeType:   //隐私政策
                url = DodCoreConfig.YinSiUrl;
                break;
        }

        if (mShowType == XieYiType.yinsiZhengCeAndYongHuXieYiType) {
            updateView();
            Log.d(TAG, "updateView: ");
        } else {
            Log.d(TAG, "url: " + url);
            // For a single document the page loads straight away and the text views are hidden
            // behind the WebView.
            mWebView.loadUrl(url);
            mContentTv.setVisibility(View.INVISIBLE);
            mTitleTv.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the close button acts here; taps on the title and content views reach only
        // super.onClick.
        if (v == mCloseBtn) {
            close(false);
        }
    }

    public class TestJavaScriptInterface {
        private String testJavaScriptInterface() {
            return "hello javascript";
        }
    }
}
