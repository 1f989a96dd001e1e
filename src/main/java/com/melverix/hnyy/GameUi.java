/*
 * Hosts the H5 game in a WebView on top of the FenriDor channel SDK. The SDK and views are set up
 * only after the privacy prompt is agreed, and login starts 1.5 s after the cover image appears or
 * when the cover is tapped. A successful auth builds the game URL from the channel user id, the
 * token and the encoded device details. The SDK listener drives the rest: it polls the
 * order-status endpoint when code 10 arrives, reports a paid order through the payInfo special
 * function, and shows the cover and logs in again on logout. Every activity lifecycle callback is
 * forwarded to the same FenriDor instance.
 */
package com.melverix.hnyy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galrodex.juhe.sdk.IFenriDorListener;
import com.galrodex.juhe.sdk.InitResult;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.PayResult;
import com.galrodex.juhe.sdk.SDKParams;
import com.galrodex.juhe.sdk.plugin.JuHeSpecial;
import com.galrodex.juhe.sdk.plugin.JuHeUser;
import com.galrodex.juhe.sdk.verify.UToken;
import com.galrodex.privacy.DodPrivacyCallback;
import com.galrodex.privacy.DodPrivacyHelper;

import data.VersionWebClient;
import data.version.Global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUi extends Activity {
    private WebView gameView;
    private ImageView bgView;
    private FenriDor fenriDor;
    public boolean isIntercept = true;
    private final String TAG = "Game-------------->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiGameId = getResources().getIdentifier("ui_game", "layout", getPackageName());
        setContentView(uiGameId);
        GameTools.initBugly(this);
        fenriDor = FenriDor.getInstance();
        // fenriDor.init and the view lookup run only in agree. If the user cancels, gameView and
        // bgView stay null and login never starts, while onCreate, the listener and the
        // full-screen setup below still run.
        DodPrivacyHelper.getInstance().Init(this, new DodPrivacyCallback() {
            @Override
            public void agree() {
                fenriDor.init(GameUi.this);
                initFindViewById();
            }

            @Override
            public void cancel() {
            }
        });
        fenriDor.onCreate();
        fenriDor.setSDKListener(sdkListener());
        configFullScreen();
    }

    private IFenriDorListener sdkListener() {
        return new IFenriDorListener() {
            @Override
            public void onResult(final int code, final String msg) {
                // Results are handled on the main thread. Only code 10 acts: it reads the order id
                // saved by GameTools.setOrder and queries it after 100 ms, while the other codes
                // just log.
                FenriDor.getInstance().runOnMainThread(() -> {
                    switch (code) {
                        case 1://初始化成功
                            Log.d(TAG, "初始化成功");
                            break;
                        case 2://初始化失败
                            Log.d(TAG, "初始化失败");
                            break;
                        case 10://查询订单状态
                            final String orderId = GameTools.getOrder(GameUi.this);
                            final Handler handler = new Handler();
                            handler.postDelayed(() -> queryOrderStatus(orderId), 100);
                            break;
                        case 4://仅仅是SDK客户端登录成功
                            Log.d(TAG, "仅仅是SDK客户端登录成功");
                            break;
                        case 5://登录失败
                            Log.d(TAG, "仅仅是SDK客户端登录失败");
                            break;
                        default:
                            break;
                    }

                });
            }

            @Override
            public void onAuthResult(final UToken authStatus) {
                runOnUiThread(() -> {
                    // The channel user id is what initGame passes as the appid query parameter.
                    initGame(authStatus.getChannelUserId(), authStatus.getToken());
                });
            }

            //支付回调
            @Override
            public void onPayResult(PayResult ret) {
            }

            @Override
            public void onInitResult(InitResult initResult) {
            }

            @Override
            public void onLoginResult(String s) {
                Log.e("FenriDor", "onLoginResult :" + s);
            }

            @Override
            public void onSwitchAccount() {
                Log.e("FenriDor", "onSwitchAccount ");
            }

            @Override
            public void onSwitchAccount(String s) {
                Log.e("FenriDor", "onSwitchAccount :" + s);
            }

            @Override
            public void onLogout() {
                Log.e("FenriDor", "onLogout");
                // Logout shows the cover again and reopens the SDK login; the next auth result
                // reloads the game through initGame.
                runOnUiThread(() -> {
                    bgView.setVisibility(View.VISIBLE);
                    login();
                });
            }
        };
    }


    /**
     * Each call starts a new thread that fetches the status JSON. When c is "0" and m is "ok", the
     * fields under d are handed to payUpload on the UI thread.
     */
    private void queryOrderStatus(final String orderId) {
        new Thread() {
            @Override
            public void run() {
                String result = HttpUtils.requestUrlContent(GameTools.getOrderStatus(orderId));
                try {
                    JSONObject rootDataJo = new JSONObject(result);
                    String c = rootDataJo.getString("c");
                    String m = rootDataJo.getString("m");
                    if (c.equals("0") && m.equals("ok")) {
                        JSONObject dataJsonObj = rootDataJo.getJSONObject("d");
                        String goodId = dataJsonObj.getString("goodId");
                        String goodName = dataJsonObj.getString("goodName");
                        String gameOrderId = dataJsonObj.getString("gameOrderld");
                        String price = dataJsonObj.getString("price");
                        String orderId = dataJsonObj.getString("orderId");
                        runOnUiThread(() -> {
                            payUpload(goodId, goodName, orderId, gameOrderId, price);
                        });
                    } else {
                        // Any other c or m starts another query at once with the same order id, so
                        // polling continues until the server reports success. An exception ends
                        // it, including the one thrown when the empty string HttpUtils returns
                        // after a failed request fails to parse.
                        queryOrderStatus(orderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 支付后通用
     * 接入方需根据自己项目情况进行判断
     */
    private void payUpload(String goodId, String goodName, String orderId, String gameOrderId, String price) {
        // Runs on the UI thread, posted from the polling thread in queryOrderStatus, and passes
        // the five order fields to the SDK under the same key names.
        SDKParams para = new SDKParams();
        para.put("goodId", goodId);
        para.put("goodName", goodName);
        para.put("orderId", orderId);
        para.put("gameOrderId", gameOrderId);
        para.put("price", price);
        JuHeSpecial.getInstance().callSpecialFunc(this, "payInfo", para);
    }

    private void initFindViewById() {
        // Views and drawables are looked up by name at runtime. If a name is missing,
        // getIdentifier returns 0 and findViewById gives null.
        int gameViewId = getResources().getIdentifier("root_web_view", "id", getPackageName());
        gameView = findViewById(gameViewId);
        int bgId = getResources().getIdentifier("gameBg", "id", getPackageName());
        bgView = findViewById(bgId);
        initView();
        // Tapping the cover calls login again, for example after an SDK login that was closed or
        // failed.
        bgView.setOnClickListener(view -> login());
    }

    private void initView() {
        // The game view stays hidden behind the fmc cover until initGame makes it visible.
        gameView.setVisibility(View.GONE);
        int bgImageId = getResources().getIdentifier("fmc", "drawable", getPackageName());
        bgView.setImageResource(bgImageId);
        bgView.setVisibility(View.VISIBLE);
        WebSettings webSettings = gameView.getSettings();
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gameView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        int transparent = getResources().getIdentifier("transparent", "color", getPackageName());
        gameView.setBackgroundColor(transparent);
        int loading = getResources().getIdentifier("loading", "drawable", getPackageName());
        gameView.setBackgroundResource(loading);
        gameView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        Global.main = this;
        gameView.setWebViewClient(new VersionWebClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge script is injected after every finished page load, because a newly
                // loaded page no longer has the earlier definitions.
                gameView.evaluateJavascript(GameTools.gameJsStr(), null);
            }
        });
        final Handler handler = new Handler();
        // After 1.5 s the cover switches to the loading image and SDK login begins; the result
        // then arrives through onAuthResult.
        handler.postDelayed(() -> {
            int imageResourceId = getResources().getIdentifier("loading", "drawable", getPackageName());
            bgView.setImageResource(imageResourceId);
            login();
        }, 1500);
    }

    private void login() {
        JuHeUser.getInstance().login();
    }

    /**
     * Builds the device JSON that initGame URL-encodes into accountData. A JSONException keeps the
     * keys added so far, and the object text is still returned.
     */
    private String phoneDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNet", GameTools.phoneNet(this));
            jsonObject.put("phoneType", GameTools.phoneType());
            jsonObject.put("phoneVersion", GameTools.phoneVersion());
            jsonObject.put("phoneDeviceId", GameTools.phoneDeviceId(this));
            jsonObject.put("channelId", GameTools.channelId());
            jsonObject.put("channelName", GameTools.channelName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void initGame(String appId, String token) {
        // If encoding threw, accountData would stay null and the URL would carry the text null;
        // since UTF-8 is always supported, the value is in practice the encoded JSON.
        String accountData = null;
        try {
            accountData = URLEncoder.encode(phoneDetails(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = GameTools.gameUrl(appId, token, accountData);
        Log.d(TAG, url);
        gameView.setVisibility(View.VISIBLE);
        gameView.loadUrl(url);
        final Handler handler = new Handler();
        // The cover is hidden 2 s after loading starts, so it stays over the page while the page
        // first renders.
        handler.postDelayed(() -> bgView.setVisibility(View.GONE), 2000);
        // Registers JsModule under the name android, which is the object the injected script calls
        // as android.sendMessage.
        gameView.addJavascriptInterface(new JsModule(GameUi.this), "android");
    }

    private void configFullScreen() {
        View decorView = getWindow().getDecorView();
        decorView.setKeepScreenOn(true);
        ViewTreeObserver observer = decorView.getViewTreeObserver();
        // The full-screen flags are reapplied on every global layout, so they return after the
        // system bars have been revealed.
        observer.addOnGlobalLayoutListener(this::setSystemUiVisibility);
    }

    private void setSystemUiVisibility() {
        View decorView = getWindow().getDecorView();
        // The initial value is applied first. API levels 12 to 18 keep it, and all other levels
        // switch to the hide-navigation, full-screen, layout-hide-navigation and sticky-immersive
        // flags.
        int uiOptions = 8;
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            uiOptions = 8;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. The SDK exit flow runs when the channel supports exit;
        // otherwise the task moves to the background instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (JuHeUser.getInstance().isSupport("exit")) {
                JuHeUser.getInstance().exit();
            } else {
                moveTaskToBack(true);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * This and each lifecycle callback below call super first, then forward the same arguments to
     * the FenriDor instance set in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fenriDor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fenriDor.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fenriDor.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fenriDor.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fenriDor.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fenriDor.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fenriDor.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fenriDor.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fenriDor.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fenriDor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
