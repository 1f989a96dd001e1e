/*
 * Shows a payment screen for one order and starts an Alipay or WeChat payment for it. The order
 * id, price and product name come from the launching Intent. A non-zero "checkFcm" extra replaces
 * the pay panel with an error panel, and the payment setup is then skipped. The Alipay path asks
 * DodUserManager to create an order, runs PayTask through DodSdkEngine.post and brings the result
 * back to the main thread through mHandler. The WeChat path uses the app's "wxpay" manifest flag
 * to choose between a native PayReq sent through the registered IWXAPI and an H5 order page loaded
 * in a hidden WebView. The activity registers itself as the manager's pay event listener, and its
 * onPaySuccess and onPayCancel overrides hide the progress dialog and toast any failure text.
 */
package com.galrodex.dodsdk.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodPayEventListener;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.pay.PayResult;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DodPayActivity extends Activity implements View.OnClickListener, DodPayEventListener {


    private static final String TAG = "DodSDK";
    /**
     * Tags the Alipay result Message so handleMessage can tell it apart from any other message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Button wxPay;
    private Button zfbPay;
    private TextView v_productName;
    private TextView v_price;
    private TextView v_priceUnit;
    private TextView v_zfbText;
    private TextView v_wxText;

    private View mView;
    private String mOrderID;
    private IWXAPI iwxapi;

    private String mPrice;
    private String mProductName;
    private WebView m_webView;


    /**
     * The handler is built while the activity is constructed, so it is bound to the main Looper.
     * The Alipay result sent from the posted runnable is therefore handled on the UI thread. This
     * still happens after aliPay has already finished the activity.
     */
    private @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the Map returned by PayTask.payV2. Any status other than "9000", such
                // as a cancel, is reported through onPayCancel with the raw status string as the
                // result.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    DodUserManager.getInstance().onPaySuccess(resultInfo);
                } else {
                    DodUserManager.getInstance().onPayCancel("dodsdk_pay_failed", resultStatus);
                }
            }
        }
    };

    private TextView mDescText;
    private TextView mDetailBtn;
    private TextView mCloseBtn;

    /**
     * Exactly one of mPayPanl and mErrorTips is made visible in onCreate, depending on the
     * checkFcm code.
     */
    private RelativeLayout mPayPanl;
    private RelativeLayout mErrorTips;

    /**
     * Row that closes the pay panel. It is looked up only in initViewAndData, so it stays null on
     * the error-panel path.
     */
    private RelativeLayout mCloserl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Adds this activity to DodCache's list of activity references.
        DodCache.getInstance().addActivityRef(this);
        // The overrides at the end of this class are what the manager receives as its pay event
        // listener.
        DodUserManager.getInstance().setPayEventListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AbScreenUtils.hideBottomUIMenu(this);
        mView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "dod_payment_layout"), null);
        setContentView(mView);
        DodSdkUtils.fitsNotchScreen(this);

        mPayPanl = mView.findViewById(ResourceUtils.getId(this, "paypanl"));
        mErrorTips = mView.findViewById(ResourceUtils.getId(this, "mask_tips_bg"));

        mDescText = mView.findViewById(ResourceUtils.getId(this, "tips_txt"));
        mDetailBtn = mView.findViewById(ResourceUtils.getId(this, "tips_detail"));
        mDetailBtn.setOnClickListener(this);
        mCloseBtn = mView.findViewById(ResourceUtils.getId(this, "tips_close"));
        mCloseBtn.setOnClickListener(this);

        // The extra defaults to 0 when it is absent, so a plain launch shows the pay panel. Any
        // other value shows the error panel, and initViewAndData and register are never run. In
        // that case the pay buttons, mCloserl and iwxapi stay null, and only the detail and close
        // tip buttons have listeners.
        int checkFcmCode = getIntent().getIntExtra("checkFcm", 0);
        String fcmInfo = getIntent().getStringExtra("FcmInfo");
        Log.d(TAG, "FcmInfo: " + fcmInfo);
        if (checkFcmCode == 0) {
            mPayPanl.setVisibility(View.VISIBLE);
            mErrorTips.setVisibility(View.INVISIBLE);
            initViewAndData(getIntent(), mView);
            register();
        } else {
            showPayError(checkFcmCode, fcmInfo);
        }

    }

    /**
     * Any of these extras may be null. initViewAndData only overwrites the layout's texts when a
     * value is non-empty.
     */
    private void initData(Intent intent) {
        mOrderID = intent.getStringExtra("app_order_id");
        mPrice = intent.getStringExtra("price");
        mProductName = intent.getStringExtra("product_name");
    }

    /**
     * Must run before the native WeChat path in onClick, which reads iwxapi.getWXAppSupportAPI()
     * and later calls sendReq on the same instance.
     */
    private void register() {
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        iwxapi.registerApp(Constants.WX_APP_ID);
    }

    /**
     * Binds the pay buttons and the product labels, and builds the WebView used only by the H5
     * WeChat path.
     */
    private void initViewAndData(Intent intent, View view) {
        initData(intent);

        wxPay = view.findViewById(ResourceUtils.getId(this, "dod_payment_bt_wx"));
        zfbPay = view.findViewById(ResourceUtils.getId(this, "dod_payment_bt_zfb"));
        v_zfbText = view.findViewById(ResourceUtils.getId(this, "zfb_text"));
        v_wxText = view.findViewById(ResourceUtils.getId(this, "wx_text"));

        mCloserl = mView.findViewById(ResourceUtils.getId(this, "close_lr"));
        mCloserl.setOnClickListener(this);

        wxPay.setOnClickListener(this);
        zfbPay.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the hidden button's space in the layout, so the other
        // button does not move.
        if (DodCoreConfig.HiddenAliPay) {
            zfbPay.setVisibility(View.INVISIBLE);
            v_zfbText.setVisibility(View.INVISIBLE);
        }

        if (DodCoreConfig.HiddenWxPay) {
            wxPay.setVisibility(View.INVISIBLE);
            v_wxText.setVisibility(View.INVISIBLE);
        }

        v_productName = view.findViewById(ResourceUtils.getId(this, "dod_payment_productName"));
        v_price = view.findViewById(ResourceUtils.getId(this, "dod_payment_price"));
        v_priceUnit = view.findViewById(ResourceUtils.getId(this, "dod_payment_priceUnit"));

        if (!TextUtils.isEmpty(mProductName)) {
            v_productName.setText(mProductName);
        }
        if (!TextUtils.isEmpty(mPrice)) {
            v_price.setText(mPrice);
        }
        v_priceUnit.setText("¥");


        // The WebView is never added to the layout. It only loads the H5 order page and reacts to
        // its redirects through the client below.
        m_webView = new WebView(this);
        m_webView.setVisibility(View.GONE);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setDomStorageEnabled(true);
        m_webView.getSettings().setSavePassword(false);
        m_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    DodSdkUtils.hideProgressDialog();
                    try {
                        Intent wxIntent = new Intent();
                        wxIntent.setAction(Intent.ACTION_VIEW);
                        wxIntent.setData(Uri.parse(url));
                        startActivity(wxIntent);
                        finish();
                    } catch (ActivityNotFoundException anfe) { //未安装微信
                        Toast.makeText(getApplicationContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                        DodSdkUtils.hideProgressDialog();
                        finish();
                    }
                    return true;
                }
                if (url.contains("wx.tenpay.com")) {
                    return false;
                }

                if (url.contains("dodret=")) {
                    DodSdkUtils.hideProgressDialog();
                    DodPayActivity.this.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            @Deprecated
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // On a load error the activity hides the dialog and closes, so the flow does not
                // wait on a page that will not redirect.
                super.onReceivedError(view, errorCode, description, failingUrl);
                DodSdkUtils.hideProgressDialog();
                DodPayActivity.this.finish();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog before the window goes away. The Alipay success path relies on this,
        // because it finishes without hiding the dialog itself.
        DodSdkUtils.hideProgressDialog();
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Clicks are matched by view identity. On the error-panel path the pay fields are null, so
        // only mDetailBtn and mCloseBtn can match.
        if (view == wxPay) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = DodCache.getInstance().getApplicationContext().getPackageManager()
                        .getApplicationInfo(
                                DodCache.getInstance().getApplicationContext().getPackageName(),
                                PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Bundle.getBoolean returns false for a missing key, so an app without the "wxpay"
            // meta-data uses the H5 mode.
            boolean isWxPay = appInfo.metaData.getBoolean("wxpay");
            DodSdkLogger.d(TAG, "isWxPay " + isWxPay);
            if (isWxPay) { // 原始模式
                // minimum WeChat API level that supports payment
                boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                if (isPaySupported) {
                    wxToPay();
                } else {
                    ToastUtil.getInstance(getApplicationContext()).showToast(ResourceUtils.getStringId(this, "dodsdk_pay_weixin_notinstall"));
                }
            } else { // H5模式
                // Starts the manager's pay-state timer for this order id before the H5 page is
                // loaded.
                DodUserManager.getInstance().checkPaystateTimer(mOrderID);
                wxToPayH5();
            }
        } else if (view == zfbPay) {
            aliPay();
        } else if (view == mCloserl) {
            // Empty tag and result: if this class's onPayCancel is called back with them, it shows
            // no toast.
            DodUserManager.getInstance().onPayCancel("", "");
            finish();
        } else if (view == mDetailBtn) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(DodCoreConfig.FcmDetailUrl));//Url 就是你要打开的网址
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the detail page open in a separate task from the SDK activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view == mCloseBtn) {
            // Unlike the pay panel's close row, this closes the error panel without reporting a
            // cancel.
            finish();
        }
    }


    /**
     * The dialog shown here is not hidden on the success path. It goes away in onDestroy once
     * finish runs.
     */
    private void aliPay() {
        DodSdkUtils.showActivityProgressDialog(this, false);
        DodUserManager.getInstance().createOrder(this, Constants.PLATFORM_ALIPAY, new RequestCallback() {

            @Override
            public void onSuccess(Object response) {
                try {

                    JSONObject json = (JSONObject) response;
                    // Worked trace: a response with no "ret" key gives -4. The else branch then
                    // tries to read "info", and if that key is missing too, the JSONException
                    // lands in the catch below.
                    int ret = getJsonRet(json);
                    if (ret == 0) {
                        String orderinfo = json.getString("order_info");
                        DodSdkLogger.i(TAG, "orderinfo:" + orderinfo);
                        // payV2 blocks until the Alipay flow returns, so it runs in the runnable
                        // handed to DodSdkEngine.post, and the result is sent back through
                        // mHandler. The activity is finished right after posting, without waiting
                        // for the payment result.
                        DodSdkEngine.post(new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(DodPayActivity.this);
                                Map<String, String> result = alipay.payV2(orderinfo, true);
                                DodSdkLogger.i(TAG, result.toString());
                                Message msg = Message.obtain();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }

                        });
                        DodPayActivity.this.finish();
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("info"), Toast.LENGTH_SHORT).show();
                        // The numeric ret becomes the result text. For example, ret 2 reaches
                        // onPayCancel as "2".
                        DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_ret_error", ret + "");
                        DodPayActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DodPayActivity.this.finish();
                    DodUserManager.getInstance().onPayCancel("dodsdk_pay_parse_create_order_error", e.toString());
                }
                return;
            }

            @Override
            public void onFail(Object response) {
                // The failure response's toString is passed on as the result text.
                DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_net_error", response.toString());
                DodPayActivity.this.finish();
            }

        });

    }

    private void wxToPay() {
        DodSdkUtils.showActivityProgressDialog(this, false);
        DodUserManager.getInstance().createOrder(this, Constants.PLATFORM_WX, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // The dialog is hidden as soon as the order request answers, before the response
                // is parsed.
                DodSdkUtils.hideProgressDialog();
                try {

                    JSONObject json = (JSONObject) response;
                    int ret = getJsonRet(json);
                    if (ret == 0) {

                        // All seven PayReq fields come from the nested "order_info" object. If any
                        // key is missing, getString throws and the order is reported as a parse
                        // error.
                        JSONObject wxOrder = json.getJSONObject("order_info");
                        PayReq wxReq = new PayReq();
                        wxReq.appId = wxOrder.getString("appid");
                        wxReq.partnerId = wxOrder.getString("partnerid");
                        wxReq.prepayId = wxOrder.getString("prepayid");
                        wxReq.nonceStr = wxOrder.getString("noncestr");
                        wxReq.timeStamp = wxOrder.getString("timestamp");
                        wxReq.packageValue = wxOrder.getString("package");
                        wxReq.sign = wxOrder.getString("sign");
                        iwxapi.sendReq(wxReq);

                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("info"), Toast.LENGTH_SHORT).show();
                        DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_ret_error", ret + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DodUserManager.getInstance().onPayCancel("dodsdk_pay_parse_create_order_error", e.toString());
                } finally {
                    // The finally block closes the activity on every outcome of onSuccess,
                    // including right after sendReq hands the request to WeChat.
                    DodPayActivity.this.finish();
                }

            }

            @Override
            public void onFail(Object response) {
                DodUserManager.getInstance().onPayCancel("dodsdk_pay_create_order_net_error", response.toString());
                DodPayActivity.this.finish();
            }

        });

    }

    private void wxToPayH5() {
        DodSdkUtils.showActivityProgressDialog(this, false);
        // The order URL comes from the manager.
        String orderinfo = DodUserManager.getInstance().getWxCreateOrderH5Url(Constants.PLATFORM_WX_H5);
        if (!TextUtils.isEmpty(orderinfo)) {
            Log.e("Unity", "url is " + orderinfo);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The order page gets a Referer header: DodCoreConfig.RefererUrl when it is non-empty,
            // otherwise DodCoreConfig.URL.
            if (!TextUtils.isEmpty(DodCoreConfig.RefererUrl)) {
                Log.e(TAG, "RefererUrl :" + DodCoreConfig.RefererUrl);
                extraHeaders.put("Referer", DodCoreConfig.RefererUrl);
            } else {
                extraHeaders.put("Referer", DodCoreConfig.URL);
            }
            m_webView.loadUrl(orderinfo, extraHeaders);
        }
    }

    /**
     * The checkFcmCode argument does not affect what is shown. An empty fcmInfo keeps the layout's
     * own tip text.
     */
    private void showPayError(int checkFcmCode, final String fcmInfo) {
        if (!TextUtils.isEmpty(fcmInfo)) {
            mDescText.setText(fcmInfo);
        }

        mPayPanl.setVisibility(View.INVISIBLE);
        mErrorTips.setVisibility(View.VISIBLE);
    }


    /**
     * Both sentinel values are non-zero, so callers treat a null response or a missing or
     * non-numeric "ret" as a failed order. org.json's getInt also accepts a numeric string, so "0"
     * counts as success.
     */
    private int getJsonRet(JSONObject json) {
        if (json == null) {
            return -3;
        }
        try {
            return json.getInt("ret");
        } catch (JSONException e) {
            return -4;
        }
    }

    @Override
    public void onPaySuccess(String result) {
        DodSdkUtils.hideProgressDialog();
    }

    @Override
    public void onPayCancel(String errtag, String result) {
        DodSdkUtils.hideProgressDialog();
        if (!TextUtils.isEmpty(errtag)) {
            String errorDescri = getApplicationContext().getResources().getString(ResourceUtils.getStringId(getApplicationContext(), errtag));
            ToastUtil.getInstance(getApplicationContext()).showLoginSuccessToast(errorDescri + "(" + result + ")", Toast.LENGTH_LONG);
        }
    }
}
