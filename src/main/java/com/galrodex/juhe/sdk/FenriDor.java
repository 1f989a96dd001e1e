/*
 * Singleton bridge between the game and the Dod SDK. init reads the config asset, passes three
 * callback objects to DodSDKApi.init and may load an ad plug-in by reflection. The callbacks turn
 * Dod events into numbered onResult codes and typed listener calls. Those calls are queued while
 * no listener is set and are replayed in order by setSDKListener. The lifecycle methods forward to
 * DodSDKApi only between init and onDestroy, and to the ad plug-in while one is loaded.
 */
package com.galrodex.juhe.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenridor.ad.IDodAD;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.juhe.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The juhe layer over the Dod SDK. The game's parameters come from the asset SdkCfg.bytes:
 * AppId, Debug, LogicChannel, ChannelName and, for the ad plug-in, AdAppId.
 */
public class FenriDor {

    private static final String TAG = "FenriDor";
    /**
     * Loaded by name at runtime, so the plug-in class need not be on the compile classpath;
     * without it, init runs with no ads.
     */
    private static final String AD_PLUGIN = "com.fenridor.ad.impl.SigmobImp";
    /**
     * Created lazily without locking, so the first getInstance calls should come from a single
     * thread.
     */
    private static FenriDor instance;

    /**
     * Used only by runOnMainThread; notifyListener itself runs listener calls on whatever thread
     * invokes it.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private IFenriDorListener listener;
    // Results that came before the game set its listener (init runs first for a returning user).
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Gates every lifecycle forward to DodSDKApi; it is set once DodSDKApi.init returns and
     * cleared by onDestroy.
     */
    private boolean inited = false;
    /**
     * The last login reported to the game; each new login is compared against it to drop repeats,
     * and it is cleared on logout and re-init.
     */
    private UToken tokenData;
    private int logicChannel;
    private String currChannel = "";
    private IDodAD adPlugin;

    public static FenriDor getInstance() {
        if (instance == null) {
            instance = new FenriDor();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
        // Cleared so that after a re-init the same user's login is reported again rather than
        // taken for a repeat.
        tokenData = null;
        DodSdkUtils.InitSdkCfg(activity);
        String appId = DodSdkUtils.GetDodSdkCfg("AppId");
        boolean debug = Boolean.parseBoolean(DodSdkUtils.GetDodSdkCfg("Debug"));
        try {
            // A missing or non-numeric value, such as null or "abc", throws NumberFormatException
            // and falls back to 0.
            logicChannel = Integer.parseInt(DodSdkUtils.GetDodSdkCfg("LogicChannel"));
        } catch (NumberFormatException e) {
            logicChannel = 0;
        }
        currChannel = DodSdkUtils.GetDodSdkCfg("ChannelName");
        // The three callbacks are field initializers, which run at construction, so they already
        // exist when init hands them over.
        DodSDKApi.init(activity, appId, debug, initCallback, loginCallback, payCallback);
        // Set right after the call rather than on init success, so lifecycle forwarding starts
        // immediately.
        inited = true;
        String adAppId = DodSdkUtils.GetDodSdkCfg("AdAppId");
        // An empty or absent AdAppId skips the plug-in step, leaving adPlugin as it was before
        // this call.
        if (!TextUtils.isEmpty(adAppId)) {
            try {
                // Class.newInstance needs a public no-argument constructor; any failure, whether a
                // missing class or an exception from Init, is logged and leaves adPlugin null.
                adPlugin = (IDodAD) Class.forName(AD_PLUGIN).newInstance();
                adPlugin.Init(activity, adAppId);
            } catch (Exception e) {
                Log.e(TAG, "no ad plug-in", e);
                adPlugin = null;
            }
        }
    }

    private final DodInitCallback initCallback = new DodInitCallback() {
        @Override
        public void onInitSuccess() {
            onResult(1, "init success");
            // The lambda reads the listener field only when it runs, so a queued call uses
            // whichever listener setSDKListener installed.
            notifyListener(() -> listener.onInitResult(new InitResult()));
        }

        @Override
        public void onInitFailure(String msg) {
            onResult(2, msg);
        }
    };

    private final DodLoginCallback loginCallback = new DodLoginCallback() {
        @Override
        public void onLoginSuccess(DodSDKUser user, Object customParams) {
            // The Dod SDK reports the same login again after real-name or phone binding; the game
            // hears of each login once.
            if (tokenData != null && TextUtils.equals(tokenData.getChannelUserId(), user.getUin())
                    && TextUtils.equals(tokenData.getToken(), user.getToken())) {
                // Both uin and token must match to count as a repeat; a new token for the same uin
                // is reported as a new login.
                return;
            }
            UToken token = new UToken(user.getUin(), user.getToken(), user.getUin());
            // Stored before the game is notified, so a repeat report that arrives during the
            // listener calls is already filtered.
            tokenData = token;
            JSONObject json = new JSONObject();
            try {
                json.put("uin", user.getUin());
                json.put("token", user.getToken());
                json.put("username", user.getUserName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The game hears onResult(4) first, then onLoginResult with the uin/token/username
            // JSON, then onAuthResult; the queue keeps this order when no listener is set yet.
            onResult(4, "login success");
            notifyListener(() -> listener.onLoginResult(json.toString()));
            notifyListener(() -> listener.onAuthResult(token));
        }

        @Override
        public void onLoginCancel(Object customParams) {
            // Cancel reports code 5 only; tokenData is left unchanged.
            onResult(5, "cancel");
        }

        @Override
        public void onLogout(Object customParams) {
            // Cleared so the next login reaches the game even with the same uin and token.
            tokenData = null;
            notifyListener(() -> listener.onLogout());
        }
    };

    private final DodPayCallback payCallback = new DodPayCallback() {
        @Override
        public void onPaySuccess(String info) {
            onResult(10, info);
            // Success sends code 10 with the pay info, then an empty PayResult; cancel sends only
            // code 11.
            notifyListener(() -> listener.onPayResult(new PayResult()));
        }

        @Override
        public void onPayCancel(String info) {
            onResult(11, info);
        }
    };

    /**
     * With no listener the call is appended to pending and run later by setSDKListener; otherwise
     * it runs at once on the caller's thread.
     */
    private void notifyListener(Runnable call) {
        if (listener == null) {
            pending.add(call);
        } else {
            call.run();
        }
    }

    public void onResult(int code, String msg) {
        // Public, so results raised outside this class, such as the ad plug-in's, go through the
        // same queue and ordering.
        notifyListener(() -> listener.onResult(code, msg));
    }

    public void setSDKListener(IFenriDorListener sdkListener) {
        listener = sdkListener;
        // A null listener flushes nothing, and results keep queuing until a real listener is set.
        if (listener != null) {
            // Copied and cleared first, so anything added to pending while the calls run goes into
            // the emptied list rather than the one being iterated.
            List<Runnable> calls = new ArrayList<>(pending);
            pending.clear();
            for (Runnable call : calls) {
                call.run();
            }
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        mainThreadHandler.post(runnable);
    }

    public Activity getContext() {
        return context;
    }

    public int getLogicChannel() {
        return logicChannel;
    }

    public String getCurrChannel() {
        return currChannel;
    }

    public UToken getUToken() {
        return tokenData;
    }

    public IDodAD getAdPlugin() {
        return adPlugin;
    }

    public void onCreate() {
        if (inited) {
            DodSDKApi.onCreate(context);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (inited) {
            DodSDKApi.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public void onStart() {
        if (inited) {
            DodSDKApi.onStart(context);
        }
    }

    public void onPause() {
        if (inited) {
            DodSDKApi.onPause(context);
        }
        // Checked separately from inited, because a plug-in loaded by init stays until onDestroy.
        if (adPlugin != null) {
            adPlugin.onPause();
        }
    }

    public void onResume() {
        if (inited) {
            DodSDKApi.onResume(context);
        }
        if (adPlugin != null) {
            adPlugin.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        if (inited) {
            DodSDKApi.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (inited) {
            DodSDKApi.onStop(context);
        }
    }

    /**
     * The game's Activity is gone: its listener hears nothing more, and the next init starts over.
     */
    public void onDestroy() {
        if (inited) {
            DodSDKApi.onDestroy(context);
        }
        if (adPlugin != null) {
            adPlugin.onDestroy();
            // Nulled so that a later init without AdAppId does not keep a stale plug-in.
            adPlugin = null;
        }
        inited = false;
        listener = null;
        // Results queued for a finished session are dropped, so the next listener never receives
        // them.
        pending.clear();
        // Dropped so the singleton does not hold the finished Activity; tokenData stays until the
        // next init clears it.
        context = null;
    }

    public void onRestart() {
        if (inited) {
            DodSDKApi.onRestart(context);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (inited) {
            DodSDKApi.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (inited) {
            DodSDKApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
