// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig): the auth screen's
// look. The Builder keeps every value it is given under the setter's name (without "set"); ShanYanAuthActivity reads
// them back with get(name). Custom views are kept in the order they were added.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Copies the Builder's values and custom views when build is called, so later Builder calls do not
 * change a config that is already built, and the custom-view list it hands out cannot be changed.
 * Setters that take more than one value store them as one array in argument order, and
 * ShanYanAuthActivity reads that array by position.
 */
public final class ShanYanUIConfig {
    private final Map<String, Object> values;
    private final List<CustomView> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    /** The value given to the Builder setter of that name (e.g. "LogBtnText"), or null when it was not set. */
    public Object get(String name) {
        return values.get(name);
    }

    public List<CustomView> getCustomViews() {
        return customViews;
    }

    /** A view given to addCustomView, with its finishOnTap flag and tap listener (may be null); its other flag is dropped. */
    public static final class CustomView {
        public final View view;
        public final boolean finishOnTap;
        public final ShanYanCustomInterface listener;

        CustomView(View view, boolean finishOnTap, boolean flag, ShanYanCustomInterface listener) {
            this.view = view;
            this.finishOnTap = finishOnTap;
            this.listener = listener;
        }
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setActivityTranslateAnim(String enterAnim, String exitAnim) { return put("ActivityTranslateAnim", new String[]{enterAnim, exitAnim}); }
        public Builder setNavColor(int color) { return put("NavColor", color); }
        public Builder setNavText(String text) { return put("NavText", text); }
        public Builder setNavReturnImgHidden(boolean hidden) { return put("NavReturnImgHidden", hidden); }
        public Builder setNavReturnBtnWidth(int dp) { return put("NavReturnBtnWidth", dp); }
        public Builder setNavReturnBtnHeight(int dp) { return put("NavReturnBtnHeight", dp); }
        public Builder setNavReturnImgPath(Drawable drawable) { return put("NavReturnImgPath", drawable); }
        public Builder setAuthBGImgPath(Drawable drawable) { return put("AuthBGImgPath", drawable); }
        public Builder setDialogDimAmount(float amount) { return put("DialogDimAmount", amount); }
        public Builder setFullScreen(boolean fullScreen) { return put("FullScreen", fullScreen); }
        public Builder setStatusBarHidden(boolean hidden) { return put("StatusBarHidden", hidden); }
        public Builder setVirtualKeyTransparent(boolean transparent) { return put("VirtualKeyTransparent", transparent); }

        /** A window of widthDp x heightDp at (offsetX, offsetY) when isDialog; the last flag is kept as given. */
        public Builder setDialogTheme(boolean isDialog, int widthDp, int heightDp, int offsetX, int offsetY, boolean bottom) {
            return put("DialogTheme", new Object[]{isDialog, widthDp, heightDp, offsetX, offsetY, bottom});
        }

        public Builder setLogoWidth(int dp) { return put("LogoWidth", dp); }
        public Builder setLogoHeight(int dp) { return put("LogoHeight", dp); }
        public Builder setLogoOffsetY(int dp) { return put("LogoOffsetY", dp); }
        public Builder setLogoOffsetX(int dp) { return put("LogoOffsetX", dp); }
        public Builder setLogoHidden(boolean hidden) { return put("LogoHidden", hidden); }
        public Builder setNumberColor(int color) { return put("NumberColor", color); }
        public Builder setNumFieldOffsetBottomY(int dp) { return put("NumFieldOffsetBottomY", dp); }
        public Builder setNumberSize(int sp) { return put("NumberSize", sp); }
        public Builder setNumFieldHeight(int dp) { return put("NumFieldHeight", dp); }
        public Builder setNumFieldOffsetX(int dp) { return put("NumFieldOffsetX", dp); }
        public Builder setLogBtnText(String text) { return put("LogBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return put("LogBtnTextColor", color); }
        public Builder setLogBtnImgPath(Drawable drawable) { return put("LogBtnImgPath", drawable); }
        public Builder setLogBtnTextSize(int sp) { return put("LogBtnTextSize", sp); }
        public Builder setLogBtnHeight(int dp) { return put("LogBtnHeight", dp); }
        public Builder setLogBtnOffsetBottomY(int dp) { return put("LogBtnOffsetBottomY", dp); }
        public Builder setLogBtnWidth(int dp) { return put("LogBtnWidth", dp); }
        public Builder setLogBtnOffsetX(int dp) { return put("LogBtnOffsetX", dp); }
        public Builder setUncheckedImgPath(Drawable drawable) { return put("UncheckedImgPath", drawable); }
        public Builder setCheckedImgPath(Drawable drawable) { return put("CheckedImgPath", drawable); }
        public Builder setAppPrivacyOne(String name, String url) { return put("AppPrivacyOne", new String[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("AppPrivacyTwo", new String[]{name, url}); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return put("AppPrivacyColor", new int[]{baseColor, linkColor}); }

        /** Text pieces around the agreement names: before the first, between first and second, ..., after the last. */
        public Builder setPrivacyText(String s1, String s2, String s3, String s4, String s5) {
            return put("PrivacyText", new String[]{s1, s2, s3, s4, s5});
        }

        public Builder setPrivacyOffsetBottomY(int dp) { return put("PrivacyOffsetBottomY", dp); }
        public Builder setPrivacyState(boolean checked) { return put("PrivacyState", checked); }
        public Builder setcheckBoxOffsetXY(int x, int y) { return put("checkBoxOffsetXY", new int[]{x, y}); }
        public Builder setPrivacyTextSize(int sp) { return put("PrivacyTextSize", sp); }
        public Builder setPrivacyOffsetX(int dp) { return put("PrivacyOffsetX", dp); }
        public Builder setPrivacyCustomToast(Toast toast) { return put("PrivacyCustomToast", toast); }
        public Builder setSloganHidden(boolean hidden) { return put("SloganHidden", hidden); }
        public Builder setSloganOffsetBottomY(int dp) { return put("SloganOffsetBottomY", dp); }
        public Builder setShanYanSloganOffsetBottomY(int dp) { return put("ShanYanSloganOffsetBottomY", dp); }
        public Builder setShanYanSloganTextColor(int color) { return put("ShanYanSloganTextColor", color); }

        /** Adds a view to the auth screen; a tap tells the listener (if any) and closes the screen when finishOnTap. */
        public Builder addCustomView(View view, boolean finishOnTap, boolean flag, ShanYanCustomInterface listener) {
            customViews.add(new CustomView(view, finishOnTap, flag, listener));
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
