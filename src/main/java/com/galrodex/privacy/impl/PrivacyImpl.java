/*
 * Shows a privacy-consent dialog over the given activity and reports the player's choice through a
 * callback. Init posts work to the UI thread, which reads PrivacyConfig.json from assets into
 * static fields and then builds the dialog from those fields. Agreeing either leads to a
 * permission notice in the same AlertDialog or records "yes" in the "isPrivacy" preferences and
 * calls agree. Refusing opens a confirmation dialog that can end the process. On later launches
 * the stored "yes" skips the consent panel. All of this runs on the UI thread, and dialog,
 * mActivity and the callback are shared by every handler.
 */
package com.galrodex.privacy.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.privacy.DodPrivacyCallback;
import com.galrodex.privacy.IDodPrivacy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class PrivacyImpl implements IDodPrivacy {
    private String TAG = "PrivacyImpl";
    private String mCallbackGoName;
    private Activity mActivity;
    private AlertDialog dialog;
    private AlertDialog confirmDialog;
    private boolean isFirstUse = true;
    private boolean showDialog = true;
    /**
     * Receives agree() when consent is given or skipped, and cancel() just before the process
     * exits.
     */
    DodPrivacyCallback mDodPrivacyCallback;
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    SharedPreferences preferences;
    /**
     * These statics are filled by readPrivacyConfig and outlive any one instance, so a second Init
     * reuses values from the first read unless the new file overwrites them.
     */
    public static String HiddenPrivacy;
    public  static String privacyTitle;
    public static String privacyContent;
    public static  String privacyUrl;
    public static  String serverUrl;
    private static  String NeedPermission;
    private static String permissionTitle;
    private static String permissionContent;
    /**
     * Only ever set to true: the "showSplash" key turns it on and nothing turns it off again.
     */
    public static boolean isShowSplash;
    public RelativeLayout mBgRe;
    private RelativeLayout privacyLayout;
    private  String privacyContentStr="";

    @Override
    public void Init(Activity _activity, DodPrivacyCallback _call) {
        // Both fields must be set before the posted runnable runs, since every later step reads
        // them.
        mActivity = _activity;
        mDodPrivacyCallback = _call;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //先判断是否首次进入游戏
                handleFirstEnterApp();
            }
        });

    }

    public boolean isFirstEnterApp() {
        SharedPreferences preferences = mActivity.getSharedPreferences("isPrivacy", Context.MODE_PRIVATE);
        //第一次进入时显示为true
        String isAgreement = preferences.getString("isAgreement", "no");
        // Any stored value other than "yes", including the default "no", counts as a first visit.
        return isAgreement == null || !isAgreement.equals("yes");
    }

    public void saveFirstEnterApp(String  params) {
        SharedPreferences preferences = mActivity.getSharedPreferences("isPrivacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("isAgreement",params);
        //保存值
        editor.commit();
    }

    private void startDialog() {
        dialog = new AlertDialog.Builder(mActivity).create();
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content on the first show and would overwrite an earlier setContentView.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Layouts and ids are looked up by name in the host app's resources at runtime, so the app
        // must ship dod_privacy with the ids used below.
        window.setContentView(mActivity.getResources().getIdentifier("dod_privacy", "layout", mActivity.getPackageName()));
        window.setGravity(Gravity.CENTER);
        //设置周围的透明度
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowsParams = window.getAttributes();
        windowsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //背景变暗
        windowsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //外部遮罩
        windowsParams.dimAmount = 0.5f;
        window.setAttributes(windowsParams);
        TextView tv_title    = window.findViewById(mActivity.getResources().getIdentifier("tv_title", "id", mActivity.getPackageName()));
        TextView tv_content_1 = window.findViewById(mActivity.getResources().getIdentifier("tv_1", "id", mActivity.getPackageName()));
        tv_content_1.setMovementMethod(ScrollingMovementMethod.getInstance());
        final TextView tv_cancel = window.findViewById(mActivity.getResources().getIdentifier("tv_cancel", "id", mActivity.getPackageName()));
        //协议与政策
        privacyLayout = window.findViewById(mActivity.getResources().getIdentifier("dod_sdk_privacy", "id", mActivity.getPackageName()));
        final TextView tv_agree = window.findViewById(mActivity.getResources().getIdentifier("tv_agree", "id", mActivity.getPackageName()));
        mBgRe = window.findViewById(mActivity.getResources().getIdentifier("bg_re", "id", mActivity.getPackageName()));




        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFinish();
            }
        });

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty HavePermission value from the config sends the player to the
                // permission notice first, and consent is only saved from that screen.
                if (!TextUtils.isEmpty(NeedPermission)) {
                    dialog.cancel();
                    //显示权限窗口
                    startPermissionDialog();
                } else {
                    Log.d(TAG, "onClick: enterApp ");
                    enterApp();
                }

            }
        });

        // An empty or missing PrivacyContent falls back to a built-in notice that contains two 《》
        // titles suited to the fixed-length links below.
        if(!TextUtils.isEmpty(privacyContent)){
            privacyContentStr=privacyContent;
        }else{
            privacyContentStr="感谢您选择星海互娱的游戏!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;2. 约定我们的限制责任、免责条款; 3.其他以颜色或加粗进行标识的重要条款。如您对以上协议有任何疑问，可通过人工客服或发邮件至support@studio.example与我们联系。您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
        }
        Log.d(TAG, "startDialog: "+privacyContentStr);
        tv_content_1.setText(privacyContentStr);
        if(!TextUtils.isEmpty(privacyTitle)){
            tv_title.setText(privacyTitle);
        }else{
            tv_title.setText("用户协议与隐私政策");
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(privacyContentStr);
        // Both link spans are fixed at six characters starting at a 《 mark, so custom
        // PrivacyContent must keep two bracketed titles of that length: the privacy policy first,
        // then the user agreement. A text without 《 gets no links.
        int startIndex = privacyContentStr.indexOf("《");
        // For example, a 《 at index 40 gives a link over characters 40 to 45.
        int endIndex = startIndex + 6;
        if (startIndex >= 0) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // without PrivacyConfig.json there is no page to open
                    if (TextUtils.isEmpty(privacyUrl)) {
                        return;
                    }
                    // Opening a policy page writes "no", so consent is asked for again on the next
                    // launch unless the player agrees afterwards.
                    saveFirstEnterApp("no");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(privacyUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(content_url);
                    mActivity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mActivity.getResources().getColor(mActivity.getResources().getIdentifier("red_F66F86", "color", mActivity.getPackageName())));
                    ds.setUnderlineText(false);
                }
            }, startIndex, endIndex, 0);




            // With only one 《 in the text, lastIndexOf finds the same position and the second span
            // covers the first, leaving one link that opens serverUrl.
            int startIndex2 = privacyContentStr.lastIndexOf("《");
            int endIndex2 = startIndex2 + 6;
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (TextUtils.isEmpty(serverUrl)) {
                        return;
                    }
                    saveFirstEnterApp("no");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(serverUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(content_url);
                    mActivity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mActivity.getResources().getColor(mActivity.getResources().getIdentifier("red_F66F86", "color", mActivity.getPackageName())));
                    ds.setUnderlineText(false);
                }
            }, startIndex2, endIndex2, 0);
        }

        // LinkMovementMethod extends ScrollingMovementMethod, so the text stays scrollable while
        // the links become clickable.
        tv_content_1.setMovementMethod(LinkMovementMethod.getInstance());
        // This replaces the plain text set earlier with the same characters plus the link spans.
        tv_content_1.setText(spannableString, TextView.BufferType.SPANNABLE);


        // Stored "yes" or any non-empty HiddenPrivacy skips consent. With HiddenPrivacy set on a
        // first run, agree() fires without "yes" being saved, so each launch skips the same way.
        if (isFirstEnterApp() && TextUtils.isEmpty(HiddenPrivacy)) {
            Log.e("PrivacyImpl", "首次进入游戏");
        } else {
            Log.e("PrivacyImpl", "非首次进入游戏");
            // Only the consent panel is hidden; the dialog stays up so the splash background can
            // show until it closes.
            privacyLayout.setVisibility(View.INVISIBLE);
            mDodPrivacyCallback.agree();
            //需要欢迎页
            if(isShowSplash){
                hiddenDialog();
            }else{
                dialog.cancel();
            }

        }

        // Both the splash hide and the deferred dialog close wait 2000 ms, so with splash on and
        // consent skipped the two happen together.
        if(isShowSplash){
            mBgRe.setVisibility(View.VISIBLE);
            hiddenSplash();
        }else{
            mBgRe.setVisibility(View.INVISIBLE);
        }


    }


    /**
     * The Handler binds to the calling thread's looper. Here that is the main thread, because this
     * is reached from the runnable posted in Init.
     */
    public void hiddenDialog(){
        Handler handler =  new Handler();
        Runnable runnable=  new Runnable(){
            @Override
            public void run() {
                dialog.cancel();
            }
        };

        handler.postDelayed(runnable, 2*1000);
    }

    private void startConfirmDialog() {

        confirmDialog = new AlertDialog.Builder(mActivity).create();
        confirmDialog.show();
        // Not cancelable, so back presses cannot close the confirmation; only its two buttons can.
        confirmDialog.setCancelable(false);
        Window window = confirmDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(mActivity.getResources().getIdentifier("dod_confirm_privacy", "layout", mActivity.getPackageName()));
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowsParams = window.getAttributes();
        windowsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //背景变暗
        windowsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //外部遮罩
        windowsParams.dimAmount = 0.5f;
        window.setAttributes(windowsParams);

        TextView tv_agree = window.findViewById(mActivity.getResources().getIdentifier("dod_confirm_agree", "id", mActivity.getPackageName()));
        TextView tv_cancel = window.findViewById(mActivity.getResources().getIdentifier("dod_confirm_cancel", "id", mActivity.getPackageName()));
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only the confirmation returns the player to the dialog still open
                // underneath it.
                confirmDialog.cancel();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback and the "no" flag go out before System.exit, which ends the process
                // and the callback's chance to act.
                mDodPrivacyCallback.cancel();
                saveFirstEnterApp("no");
                dialog.cancel();

                System.exit(0);
            }
        });


    }


    private void startPermissionDialog() {
        // The privacy dialog was cancelled just before this, so the same AlertDialog is shown
        // again and its content is swapped for the permission layout.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(mActivity.getResources().getIdentifier("dod_permissions", "layout", mActivity.getPackageName()));
        window.setGravity(Gravity.CENTER);
        //设置周围的透明度
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowsParams = window.getAttributes();
        windowsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        //背景变暗
        windowsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //外部遮罩
        windowsParams.dimAmount = 0.5f;
        window.setAttributes(windowsParams);
        //窗口的标题
        TextView tv_title = window.findViewById(mActivity.getResources().getIdentifier("tv_title", "id", mActivity.getPackageName()));
        //窗口的内容
        TextView tv_content_1 = window.findViewById(mActivity.getResources().getIdentifier("tv_1", "id", mActivity.getPackageName()));
        tv_content_1.setMovementMethod(ScrollingMovementMethod.getInstance());
        //退出
        TextView tv_cancel = window.findViewById(mActivity.getResources().getIdentifier("tv_cancel", "id", mActivity.getPackageName()));
        //同意并继续
        TextView tv_agree = window.findViewById(mActivity.getResources().getIdentifier("tv_agree", "id", mActivity.getPackageName()));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFinish();
            }
        });


        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });

        // The title and text are replaced only when both are non-empty; otherwise the text in
        // dod_permissions stays as it is.
        if ((!TextUtils.isEmpty(permissionTitle)) && (!TextUtils.isEmpty(permissionContent))) {
            tv_title.setText(permissionTitle);
            tv_content_1.setText(permissionContent);
        }

    }

    private void enterApp() {
        // The order matters to the callback: by the time agree() runs, the dialog is closed and
        // "yes" is already stored.
        dialog.cancel();
        saveFirstEnterApp("yes");
        mDodPrivacyCallback.agree();
    }

    private void startFinish() {

        // Both exit buttons, on the privacy screen and on the permission screen, go through this
        // confirmation instead of leaving at once.
        startConfirmDialog();
    }


    private void handleFirstEnterApp() {
        // The config must be read before startDialog, which builds its texts and links from the
        // static fields this sets.
        readPrivacyConfig(mActivity);
        //显示弹窗
        startDialog();
    }

    private static void readPrivacyConfig(Context context) {
        try {
            InputStream inputStream = context.getResources().getAssets().open("PrivacyConfig.json");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int temp = 0;
            // Reads one byte at a time until read returns -1. toString then decodes with the
            // platform default charset.
            while ((temp = inputStream.read()) != -1) {
                byteArrayOutputStream.write(temp);
            }
            inputStream.close();
            String jsonContent = byteArrayOutputStream.toString();
            if (jsonContent == null || jsonContent == "") {
                Log.e("PrivacyImpl", "读取 PrivacyConfig.json error");
                return;
            }
            JSONObject json = new JSONObject(jsonContent);
            //如果隐藏弹窗
            if (json.has("HiddenPrivacy")) {
                // HiddenPrivacy is optional; when the key is absent, the value from any earlier
                // read remains.
                HiddenPrivacy = json.getString("HiddenPrivacy");
            }

            // getString throws JSONException for a missing key, so these four keys are required.
            // The catch below swallows the error and leaves every field after the missing key
            // unset.
            privacyTitle=json.getString("PrivacyTitle");
            privacyContent=json.getString("PrivacyContent");
            privacyUrl=json.getString("PrivacyUrl");
            serverUrl=json.getString("ServiceUrl");
            // Only the presence of the key counts: "showSplash": false still turns the splash on.
            if(json.has("showSplash")){
                isShowSplash=true;
            }

            //判断是否需要权限
            if (json.has("HavePermission")) {
                // With HavePermission present, PermissionTitle and PermissionContent must also
                // exist, or the exception leaves them unset.
                NeedPermission = json.getString("HavePermission");
                permissionTitle = json.getString("PermissionTitle");
                permissionContent = json.getString("PermissionContent");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The bg_re view is hidden 2000 ms later; the view stored in mBgRe by startDialog must already
     * exist when this is called.
     */
    public void hiddenSplash(){
        Handler handler =  new Handler();
        Runnable runnable=  new Runnable(){
            @Override
            public void run() {
                mBgRe.setVisibility(View.INVISIBLE);
            }
        };

        handler.postDelayed(runnable, 2*1000);

    }




}
