// Stand-in for the ShanYan carrier one-key sign-in SDK (com.chuanglan.shanyan_sdk): its auth screen, built in code
// from the ShanYanUIConfig set with OneKeyLoginManager.setAuthThemeConfig. It shows the config's background, the
// masked line number, the login button, the privacy check box and the custom views. Views carry tags for tests:
// "shanyan_number", "shanyan_login", "shanyan_privacy", "shanyan_back".
// Codes: 1000 to the OpenLoginAuthListener on open; login tap 1000 + {"token":...}; Back 1011 (see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the auth screen from the config that OneKeyLoginManager hands out for the current
 * orientation, and reports back through the listeners it takes from the manager under the
 * manager's lock. The open listener is cleared there, so a recreated activity does not report the
 * opening again. Without a login listener or line number, the activity finishes at once. Sizes and
 * offsets that were not set fall back to fixed dp or sp defaults through intValue. The answered
 * flag is set when a login tap or a custom view closes the screen, and it stops later login taps
 * and Back from reporting again.
 */
public class ShanYanAuthActivity extends Activity {
    private ShanYanUIConfig config;
    private OneKeyLoginListener loginListener;
    private boolean finishAfterLogin;
    private String number;
    private CheckBox privacy;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneKeyLoginManager manager = OneKeyLoginManager.getInstance();
        OpenLoginAuthListener openListener;
        synchronized (manager) {
            openListener = manager.openListener;
            manager.openListener = null;
            loginListener = manager.loginListener;
            finishAfterLogin = manager.finishAfterLogin;
            number = manager.lineNumber;
        }
        if (loginListener == null || number == null) {
            finish();
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        config = manager.config(landscape);
        setContentView(buildScreen());
        Object[] dialog = (Object[]) config.get("DialogTheme");
        if (dialog != null && (Boolean) dialog[0]) {
            getWindow().setLayout(dp((Integer) dialog[1]), dp((Integer) dialog[2]));
        }
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(OneKeyLoginManager.AUTH_OK, "auth screen opened");
        }
    }

    private View buildScreen() {
        RelativeLayout root = new RelativeLayout(this);
        Drawable background = (Drawable) config.get("AuthBGImgPath");
        if (background != null) {
            root.setBackground(background);
        }

        if (!Boolean.TRUE.equals(config.get("NavReturnImgHidden"))) {
            ImageView back = new ImageView(this);
            back.setTag("shanyan_back");
            back.setImageDrawable((Drawable) config.get("NavReturnImgPath"));
            back.setOnClickListener(v -> onBackPressed());
            root.addView(back, new RelativeLayout.LayoutParams(dp(intValue("NavReturnBtnWidth", 35)),
                    dp(intValue("NavReturnBtnHeight", 35))));
        }

        TextView numberView = new TextView(this);
        numberView.setTag("shanyan_number");
        numberView.setText(mask(number));
        numberView.setTextSize(intValue("NumberSize", 20));
        if (config.get("NumberColor") != null) {
            numberView.setTextColor((Integer) config.get("NumberColor"));
        }
        root.addView(numberView, bottomParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                intValue("NumFieldOffsetBottomY", 200)));

        Button login = new Button(this);
        login.setTag("shanyan_login");
        login.setText(config.get("LogBtnText") != null ? (String) config.get("LogBtnText") : "一键登录");
        login.setTextSize(intValue("LogBtnTextSize", 15));
        if (config.get("LogBtnTextColor") != null) {
            login.setTextColor((Integer) config.get("LogBtnTextColor"));
        }
        if (config.get("LogBtnImgPath") != null) {
            login.setBackground((Drawable) config.get("LogBtnImgPath"));
        }
        login.setOnClickListener(v -> onLoginTap());
        root.addView(login, bottomParams(config.get("LogBtnWidth") != null ? dp(intValue("LogBtnWidth", 0))
                        : ViewGroup.LayoutParams.MATCH_PARENT, dp(intValue("LogBtnHeight", 45)),
                intValue("LogBtnOffsetBottomY", 120)));

        privacy = new CheckBox(this);
        privacy.setTag("shanyan_privacy");
        privacy.setChecked(Boolean.TRUE.equals(config.get("PrivacyState")));
        privacy.setText(privacyText());
        privacy.setTextSize(intValue("PrivacyTextSize", 10));
        int[] colors = (int[]) config.get("AppPrivacyColor");
        if (colors != null) {
            privacy.setTextColor(colors[0]);
        }
        Drawable checked = (Drawable) config.get("CheckedImgPath");
        Drawable unchecked = (Drawable) config.get("UncheckedImgPath");
        if (checked != null && unchecked != null) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, checked);
            box.addState(new int[0], unchecked);
            privacy.setButtonDrawable(box);
        }
        root.addView(privacy, bottomParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                intValue("PrivacyOffsetBottomY", 20)));

        for (ShanYanUIConfig.CustomView custom : config.getCustomViews()) {
            View view = custom.view;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (custom.listener != null || custom.finishOnTap) {
                view.setOnClickListener(v -> {
                    if (custom.listener != null) {
                        custom.listener.onClick(this, v);
                    }
                    if (custom.finishOnTap) {
                        answered = true;
                        finish();
                    }
                });
            }
            root.addView(view);
        }
        return root;
    }

    private void onLoginTap() {
        if (answered) {
            return;
        }
        if (!privacy.isChecked()) {
            Toast toast = (Toast) config.get("PrivacyCustomToast");
            (toast != null ? toast : Toast.makeText(this, privacy.getText(), Toast.LENGTH_SHORT)).show();
            return;
        }
        String result;
        try {
            result = new JSONObject().put("token", OneKeyLoginManager.getInstance().token(number)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (finishAfterLogin) {
            answered = true;
            finish();
        }
        loginListener.getOneKeyLoginStatus(OneKeyLoginManager.AUTH_OK, result);
    }

    @Override
    public void onBackPressed() {
        if (!answered && loginListener != null) {
            answered = true;
            loginListener.getOneKeyLoginStatus(OneKeyLoginManager.CANCELLED, "user cancelled");
        }
        finish();
    }

    /** "138****5678": the first 3 and last 4 characters kept when the number is longer than 7. */
    private static String mask(String number) {
        int n = number.length();
        if (n <= 7) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, 3));
        for (int i = 3; i < n - 4; i++) {
            sb.append('*');
        }
        return sb.append(number.substring(n - 4)).toString();
    }

    private String privacyText() {
        String[] pieces = (String[]) config.get("PrivacyText");
        String[] one = (String[]) config.get("AppPrivacyOne");
        String[] two = (String[]) config.get("AppPrivacyTwo");
        StringBuilder sb = new StringBuilder(pieces != null ? pieces[0] : "");
        if (one != null) {
            sb.append(one[0]);
        }
        if (two != null) {
            sb.append(pieces != null ? pieces[1] : " ").append(two[0]);
        }
        return sb.append(pieces != null ? pieces[4] : "").toString();
    }

    private RelativeLayout.LayoutParams bottomParams(int width, int height, int offsetBottomDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = dp(offsetBottomDp);
        return params;
    }

    private int intValue(String name, int fallback) {
        Object value = config.get(name);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
