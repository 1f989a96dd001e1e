/*
 * Builds the two UI configurations for the ShanYan one-click phone-number login screen:
 * getCJSConfig for portrait and getCJSLandscapeUiConfig for landscape. Each method branches on
 * Constants.Hidden_Close_Btn. The two branches differ only in whether the navigation back button
 * is hidden or drawn at 35x35 with the "sy_back" image. Each call picks a background drawable name
 * into the shared static banner and inflates two custom layouts. It then positions them with
 * explicit RelativeLayout params and feeds everything into a fresh ShanYanUIConfig.Builder. The
 * landscape method also stores its "check the agreement first" Toast in the shared static toast
 * field before handing it to the builder.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;

public class ConfigUtils {

    /**
     * Drawable name for the auth background, rewritten by every call of either method before that
     * same call reads it through ResourceUtils.getDrawableId; it keeps no meaning between calls.
     */
    private static String banner="";

    /**
     * Toast from the most recent getCJSLandscapeUiConfig call; the portrait method never sets or
     * reads it.
     */
    private static Toast toast;


    /**
     * Returns a new portrait config on each call. Drawables are resolved by name against the
     * context argument. The two layouts are resolved against DodCache's application activity
     * instead, so that activity is read here as well as the context.
     */
    public static ShanYanUIConfig getCJSConfig(Context context) {
        int logBtnWidth;
        // Logs the current value of Constants.Hidden_Close_Btn, which decides which of the two
        // builder chains below is used.
        Log.d("DodSDK", "getCJSLandscapeUiConfig: 竖屏"+ Constants.Hidden_Close_Btn);
        // True means the nav return image is hidden outright; false gives the else branch, which
        // is identical except that it draws a 35x35 back button from "sy_back".
        if (Constants.Hidden_Close_Btn) { // 隐藏返回按钮的样式
            // Login button width follows the screen width, e.g. if getScreenWidth returns 400 the
            // button is 400 - 130 = 270 wide.
            logBtnWidth = AbScreenUtils.getScreenWidth(context, true) - 130;

            // DodCoreConfig.isDodLogo selects which background drawable name is looked up. The name
            // must exist as a drawable, or the lookup will not yield a valid id.
            if(DodCoreConfig.isDodLogo){
                banner="sdk_img_banner";
            }else{
                banner="sdk_img_banner_red";
            }

            // 自定义底部标语布局
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null root drops the layout params declared on the XML root, which
            // is why explicit LayoutParams are built and set just after.
            RelativeLayout relativeLayout = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_tips_layout"), null);
            // Bottom tips view: the 20 left/right margins are raw pixels while the 80 bottom
            // margin goes through dp2px, so only the bottom gap scales with density.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 20, AbScreenUtils.dp2px(context, 80));
            // Width is screen width minus 50 dp, e.g. getScreenWidth 1080 and dp2px(50) 150 give
            // 930.
            params.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            // Centered horizontally and pinned to the bottom edge, lifted by the 80 dp bottom
            // margin.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setLayoutParams(params);

            // 自定义中间内容布局
            RelativeLayout content = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_content_layout"), null);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Middle content view sits 120 dp below the top of the auth window, with the same
            // width rule as the tips view.
            contentParams.setMargins(20, AbScreenUtils.dp2px(context, 120), 20, 0);
            contentParams.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            content.setLayoutParams(contentParams);

            // Window mode at 350x400 with dim 0. The logo is hidden, so its size and offsets have
            // no visible effect. The login button's width comes from logBtnWidth computed above.
            // The agreement URLs are read from DodCoreConfig at call time, so they must be set
            // before this runs. setPrivacyState(false) is passed as the checkbox's initial state.
            return new ShanYanUIConfig.Builder()
                    .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")
                    .setNavColor(Color.parseColor("#ffffff"))
                    .setNavText("")
                    .setNavReturnImgHidden(true)
                    .setAuthBGImgPath(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context, banner)))
                    .setDialogDimAmount(0)
                    .setFullScreen(true)
                    .setStatusBarHidden(true)
                    .setVirtualKeyTransparent(true)
                    .setDialogTheme(true, 350, 400, 0, 0, false)// 竖屏主题，窗模式
                    .setLogoWidth(100)
                    .setLogoHeight(60)
                    .setLogoOffsetY(5)
                    .setLogoOffsetX(AbScreenUtils.getScreenWidth(context, true) / 2 - 70)
                    .setLogoHidden(true)

                    // 设置号码框
                    .setNumberColor(Color.parseColor("#000000"))
                    .setNumFieldOffsetBottomY(230)
                    .setNumberSize(25)
                    .setNumFieldHeight(50)
                    .setNumFieldOffsetX(105)

                    // 设置登录框
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "dod_sdk_btn_red_bg")))
                    .setLogBtnTextSize(15)
                    .setLogBtnHeight(45)
                    .setLogBtnOffsetBottomY(138)//距离底部
                    .setLogBtnWidth(logBtnWidth)

                    .setUncheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_xz_red")))
                    .setCheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_wxz_red")))
                    .setAppPrivacyOne("用户协议", DodCoreConfig.XieyiUrl)
                    .setAppPrivacyTwo("隐私协议", DodCoreConfig.YinSiUrl)
                    .setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#FF6F86"))//统一设置协议字体颜色
                    .setPrivacyText("同意", "和", "、", "、","并授权获得本机号码")
                    .setPrivacyOffsetBottomY(25)
                    .setPrivacyState(false)
                    .setcheckBoxOffsetXY(10, 1)
                    .setPrivacyTextSize(10)
                    .setPrivacyOffsetX(26)

                    // 隐藏标语
                    .setSloganHidden(true)
                    .setShanYanSloganTextColor(Color.parseColor("#ffffff"))
                    .addCustomView(content, false, false, null)
                    .addCustomView(relativeLayout, true, false, new ShanYanCustomInterface() {
                        // Only the bottom tips view gets a click handler; the content view is
                        // added with a null listener.
                        @Override
                        public void onClick(Context context, View view) {
                            // Opens DodAccountActivity tagged with extra "extra" = "OtherLogin".
                            Intent intent = new Intent(context, DodAccountActivity.class);
                            intent.putExtra("extra", "OtherLogin");
                            // FLAG_ACTIVITY_NEW_TASK is needed because the callback's context need
                            // not be an Activity, and Android rejects startActivity from a
                            // non-Activity context without it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    })
                    .build();
        }else {

            // Branch with a visible back button; everything except the nav return settings matches
            // the branch above.
            Log.d("DodSDK", "getCJSLandscapeUiConfig: 竖屏");
            // Same screen-derived width as above, e.g. 400 gives 270.
            logBtnWidth = AbScreenUtils.getScreenWidth(context, true) - 130;

            if(DodCoreConfig.isDodLogo){
                banner="sdk_img_banner";
            }else{
                banner="sdk_img_banner_red";
            }

            // 自定义底部标语布局
            LayoutInflater inflater = LayoutInflater.from(context);
            // Same null-root inflation, so the params set below are the only ones that apply.
            RelativeLayout relativeLayout = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_tips_layout"), null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same pixel/dp mix as the hidden-button branch: 20 px sides, 80 dp bottom.
            params.setMargins(20, 0, 20, AbScreenUtils.dp2px(context, 80));
            params.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setLayoutParams(params);

            // 自定义中间内容布局
            RelativeLayout content = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_content_layout"), null);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Content again starts 120 dp from the top.
            contentParams.setMargins(20, AbScreenUtils.dp2px(context, 120), 20, 0);
            contentParams.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            content.setLayoutParams(contentParams);

            // Differs from the hidden-button chain only in the 35x35 return button and its
            // "sy_back" image; all offsets, sizes and privacy settings are the same values.
            return new ShanYanUIConfig.Builder()
                    .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")
                    .setNavColor(Color.parseColor("#ffffff"))
                    .setNavText("")
                    .setNavReturnBtnWidth(35)
                    .setNavReturnBtnHeight(35)
                    .setAuthBGImgPath(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context, banner)))
                    .setDialogDimAmount(0)
                    .setNavReturnImgPath(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context,"sy_back")))
                    .setFullScreen(true)
                    .setStatusBarHidden(true)
                    .setVirtualKeyTransparent(true)
                    .setDialogTheme(true, 350, 400, 0, 0, false)// 竖屏主题，窗模式
                    .setLogoWidth(100)
                    .setLogoHeight(60)
                    .setLogoOffsetY(5)
                    .setLogoOffsetX(AbScreenUtils.getScreenWidth(context, true) / 2 - 70)
                    .setLogoHidden(true)

                    // 设置号码框
                    .setNumberColor(Color.parseColor("#000000"))
                    .setNumFieldOffsetBottomY(230)
                    .setNumberSize(25)
                    .setNumFieldHeight(50)
                    .setNumFieldOffsetX(105)

                    // 设置登录框
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "dod_sdk_btn_red_bg")))
                    .setLogBtnTextSize(15)
                    .setLogBtnHeight(45)
                    .setLogBtnOffsetBottomY(138)//距离底部
                    .setLogBtnWidth(logBtnWidth)

                    .setUncheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_xz_red")))
                    .setCheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_wxz_red")))
                    .setAppPrivacyOne("用户协议", DodCoreConfig.XieyiUrl)
                    .setAppPrivacyTwo("隐私协议", DodCoreConfig.YinSiUrl)
                    .setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#FF6F86"))//统一设置协议字体颜色
                    .setPrivacyText("同意", "和", "、", "、","并授权获得本机号码")
                    .setPrivacyOffsetBottomY(25)
                    .setPrivacyState(false)
                    .setcheckBoxOffsetXY(10, 1)
                    .setPrivacyTextSize(10)
                    .setPrivacyOffsetX(26)

                    // 隐藏标语
                    .setSloganHidden(true)
                    .setShanYanSloganTextColor(Color.parseColor("#ffffff"))
                    .addCustomView(content, false, false, null)
                    .addCustomView(relativeLayout, true, false, new ShanYanCustomInterface() {
                        // Same handler as the other branch: the tips view opens DodAccountActivity
                        // with "OtherLogin".
                        @Override
                        public void onClick(Context context, View view) {
                            Intent intent = new Intent(context, DodAccountActivity.class);
                            intent.putExtra("extra", "OtherLogin");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Needs the NEW_TASK flag added above for the same reason: the context
                            // may not be an Activity.
                            context.startActivity(intent);
                        }
                    })
                    .build();
        }
    }

    /**
     * Landscape counterpart. It uses a wider 450x350 dialog, a fixed-size login button, the land
     * tips layout and a custom privacy toast. Like the portrait method, layouts are resolved
     * against DodCache's application activity.
     */
    public static ShanYanUIConfig getCJSLandscapeUiConfig(Context context) {
        int logBtnWidth;
        int logBtnHeight;


        // As in portrait, the flag only switches between a hidden return image and a 35x35
        // "sy_back" button.
        if (Constants.Hidden_Close_Btn) {
            if (DodCoreConfig.isDodLogo) {
                // The landscape background names are chosen by DodCoreConfig.isDodLogo, in the same
                // way as in portrait.
                banner = "sdk_banner_land_bg";
            } else {
                banner = "sdk_banner_land_white_bg";
            }

            // Unlike portrait, the button size does not depend on the screen: always 170 by 45.
            logBtnWidth = 170;
            logBtnHeight = 45;

            // 自定义横屏模式下未勾选协议时的toast样式
            toast = Toast.makeText(context.getApplicationContext(), "请先勾选协议", Toast.LENGTH_LONG);
            // Anchored at the bottom and shifted by x 70 and y 100 from that gravity. The
            // application context is used, so the toast does not hold on to the calling activity.
            toast.setGravity(Gravity.BOTTOM, 70, 100);

            // 自定义底部标语布局
            LayoutInflater inflater = LayoutInflater.from(context);
            // Uses the land variant of the tips layout; the content layout is the same one
            // portrait uses.
            RelativeLayout relativeLayout = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_tips_land_layout"), null);
            // The 130 dp width passed here is replaced two lines down. The effective width is
            // screen width minus 50 dp, e.g. 1080 - 150 = 930 at dp2px(50) = 150.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AbScreenUtils.dp2px(context, 130),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left margin of 235 dp, right margin of 20 raw pixels, bottom margin of 80 dp.
            params.setMargins(AbScreenUtils.dp2px(context, 235), 0, 20, AbScreenUtils.dp2px(context, 80));
            params.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            // No horizontal centering rule is added, so horizontal position comes only from the
            // 235 dp left margin.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setLayoutParams(params);

            // 自定义中间内容布局
            RelativeLayout content = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_content_layout"), null);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Content starts 130 dp from the top here, 10 dp lower than in portrait.
            contentParams.setMargins(20, AbScreenUtils.dp2px(context, 130), 20, 0);
            contentParams.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            content.setLayoutParams(contentParams);


            // Shorter, wider window: the number field is 175 from the bottom and the button is 80
            // from the bottom, shifted 45 right. The privacy line is 10 from the bottom. The toast
            // built above is passed as the privacy toast. Slogan offsets are set even though the
            // slogan is hidden.
            return new ShanYanUIConfig.Builder()
                    .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")
                    .setNavColor(Color.parseColor("#ffffff"))
                    .setNavText("")
                    .setAuthBGImgPath(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context, banner)))
                    .setDialogDimAmount(0)
                    .setFullScreen(true)
                    .setStatusBarHidden(true)
                    .setVirtualKeyTransparent(true)
                    .setDialogTheme(true, 450, 350, 0, 0, false)// 横屏主题，窗模式
                    .setNavReturnImgHidden(true)
                    .setLogoWidth(100)
                    .setLogoHeight(60)
                    .setLogoOffsetY(5)
                    .setLogoOffsetX(AbScreenUtils.getScreenWidth(context, true) / 2 - 70)
                    .setLogoHidden(true)

                    // 设置号码框
                    .setNumberColor(Color.parseColor("#000000"))
                    .setNumFieldOffsetBottomY(175)
                    .setNumberSize(25)
                    .setNumFieldHeight(50)

                    // 设置登录框
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "dod_sdk_btn_red_bg")))
                    .setLogBtnTextSize(15)
                    .setLogBtnHeight(logBtnHeight)
                    .setLogBtnOffsetBottomY(80)//距离底部
                    .setLogBtnOffsetX(45)
                    .setLogBtnWidth(logBtnWidth)

                    .setUncheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_xz_red")))
                    .setCheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_wxz_red")))
                    .setAppPrivacyOne("用户协议", DodCoreConfig.XieyiUrl)
                    .setAppPrivacyTwo("隐私协议", DodCoreConfig.YinSiUrl)
                    .setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#FF6F86"))//统一设置协议字体颜色
                    .setPrivacyText("同意", "和", "、", "、","并授权获得本机号码")
                    .setPrivacyOffsetBottomY(10)
                    .setPrivacyState(false)
                    .setcheckBoxOffsetXY(10, 1)
                    .setPrivacyCustomToast(toast)
                    .setPrivacyTextSize(10)
                    .setPrivacyOffsetX(26)

                    // 隐藏标语
                    .setSloganHidden(true)
                    .setSloganOffsetBottomY(130)
                    .setShanYanSloganOffsetBottomY(90)
                    .setShanYanSloganTextColor(Color.parseColor("#ffffff"))
                    .addCustomView(content, false, false, null)
                    .addCustomView(relativeLayout, true, false, new ShanYanCustomInterface() {
                        // The tips view is the only clickable custom view; it opens the account
                        // screen with "OtherLogin".
                        @Override
                        public void onClick(Context context, View view) {
                            Intent intent = new Intent(context, DodAccountActivity.class);
                            intent.putExtra("extra", "OtherLogin");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Relies on FLAG_ACTIVITY_NEW_TASK above because the context handed to
                            // onClick may not be an Activity.
                            context.startActivity(intent);
                        }
                    })
                    .build();
        }else {
            // Visible-back-button branch; banner names follow DodCoreConfig.isDodLogo exactly as
            // in the hidden branch.
            if (DodCoreConfig.isDodLogo) {
                banner = "sdk_banner_land_bg";
            } else {
                banner = "sdk_banner_land_white_bg";
            }

            // Same fixed 170x45 button.
            logBtnWidth = 170;
            logBtnHeight = 45;

            // 自定义横屏模式下未勾选协议时的toast样式
            toast = Toast.makeText(context.getApplicationContext(), "请先勾选协议", Toast.LENGTH_LONG);
            // A new Toast replaces the static one on every call, so the builder always gets the
            // toast made in this call.
            toast.setGravity(Gravity.BOTTOM, 70, 100);

            // 自定义底部标语布局
            LayoutInflater inflater = LayoutInflater.from(context);
            // Same land tips layout, null root, and explicit params below.
            RelativeLayout relativeLayout = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_tips_land_layout"), null);
            // As above, this 130 dp constructor width is overwritten by the screen-based width
            // assignment that follows.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AbScreenUtils.dp2px(context, 130),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(AbScreenUtils.dp2px(context, 235), 0, 20, AbScreenUtils.dp2px(context, 80));
            params.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            // Bottom-aligned only; the 235 dp left margin fixes its horizontal place.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.setLayoutParams(params);

            // 自定义中间内容布局
            RelativeLayout content = (RelativeLayout) inflater
                    .inflate(ResourceUtils.getLayoutId(
                            DodCache.getInstance().getApplicationActivity(),
                            "dod_sy_content_layout"), null);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Content again starts 130 dp from the top.
            contentParams.setMargins(20, AbScreenUtils.dp2px(context, 130), 20, 0);
            contentParams.width = AbScreenUtils.getScreenWidth(context, false) - AbScreenUtils.dp2px(context, 50);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            content.setLayoutParams(contentParams);


            // Same values as the hidden-button landscape chain, plus the 35x35 return button drawn
            // from "sy_back".
            return new ShanYanUIConfig.Builder()
                    .setActivityTranslateAnim("shanyan_demo_fade_in_anim", "shanyan_dmeo_fade_out_anim")
                    .setNavColor(Color.parseColor("#ffffff"))
                    .setNavText("")
                    .setNavReturnBtnWidth(35)
                    .setNavReturnBtnHeight(35)
                    .setAuthBGImgPath(ContextCompat.getDrawable(context, ResourceUtils.getDrawableId(context, banner)))
                    .setDialogDimAmount(0)
                    .setNavReturnImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sy_back")))
                    .setFullScreen(true)
                    .setStatusBarHidden(true)
                    .setVirtualKeyTransparent(true)
                    .setDialogTheme(true, 450, 350, 0, 0, false)// 横屏主题，窗模式
                    .setLogoWidth(100)
                    .setLogoHeight(60)
                    .setLogoOffsetY(5)
                    .setLogoOffsetX(AbScreenUtils.getScreenWidth(context, true) / 2 - 70)
                    .setLogoHidden(true)

                    // 设置号码框
                    .setNumberColor(Color.parseColor("#000000"))
                    .setNumFieldOffsetBottomY(175)
                    .setNumberSize(25)
                    .setNumFieldHeight(50)

                    // 设置登录框
                    .setLogBtnText("本机号码一键登录")
                    .setLogBtnTextColor(Color.WHITE)
                    .setLogBtnImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "dod_sdk_btn_red_bg")))
                    .setLogBtnTextSize(15)
                    .setLogBtnHeight(logBtnHeight)
                    .setLogBtnOffsetBottomY(80)//距离底部
                    .setLogBtnOffsetX(45)
                    .setLogBtnWidth(logBtnWidth)

                    .setUncheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_xz_red")))
                    .setCheckedImgPath(context.getDrawable(ResourceUtils.getDrawableId(context, "sdk_btn_wxz_red")))
                    .setAppPrivacyOne("用户协议", DodCoreConfig.XieyiUrl)
                    .setAppPrivacyTwo("隐私协议", DodCoreConfig.YinSiUrl)
                    .setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#FF6F86"))//统一设置协议字体颜色
                    .setPrivacyText("同意", "和", "、", "、","并授权获得本机号码")
                    .setPrivacyOffsetBottomY(10)
                    .setPrivacyState(false)
                    .setcheckBoxOffsetXY(10, 1)
                    .setPrivacyCustomToast(toast)
                    .setPrivacyTextSize(10)
                    .setPrivacyOffsetX(26)

                    // 隐藏标语
                    .setSloganHidden(true)
                    .setSloganOffsetBottomY(130)
                    .setShanYanSloganOffsetBottomY(90)
                    .setShanYanSloganTextColor(Color.parseColor("#ffffff"))
                    .addCustomView(content, false, false, null)
                    .addCustomView(relativeLayout, true, false, new ShanYanCustomInterface() {
                        // Same launch as every other branch: DodAccountActivity with extra
                        // "OtherLogin".
                        @Override
                        public void onClick(Context context, View view) {
                            Intent intent = new Intent(context, DodAccountActivity.class);
                            intent.putExtra("extra", "OtherLogin");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Launch depends on the NEW_TASK flag above, since the callback
                            // context is not guaranteed to be an Activity.
                            context.startActivity(intent);
                        }
                    })
                    .build();
        }
    }
}
