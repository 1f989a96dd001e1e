/*
 * Phone-number and SMS-code login screen, shown as one shared fragment instance that keeps its
 * fields across configuration changes. Two text watchers enable and recolor the login button from
 * the phone and code fields. A get-code click stores a valid number in DodUserManager and asks it
 * to send a code. A login click checks the agreement box, the stored number and the code, then
 * hands the code to DodUserManager. A countdown started by setData resumes from the seconds
 * DodUserManager reports, and reCountButtonOk stops it and restores the get-code button; the back
 * button cancels or logs out depending on mLoginType and login state.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.Constants;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

public class DodMobileLoginFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK1";
    /**
     * The one shared instance handed out by newInstance; every caller gets the same object and its
     * field values.
     */
    private static DodMobileLoginFragment mobileLoginFragment;
    private EditText mMobileEdt;
    private TextView mMobileLengthTipsTv;
    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private View mBackBtn;
    private View mMeetProblemsBtn;
    private Button mLoginBtn;
    private LinearLayout mGuestLoginBtn;
    private LinearLayout mAccountLoginBtn;
    private CheckBox mAgreementCheckBox;
    private TextView mAgreementXieYiTv;
    private TextView mAgreementYinSiTv;
    // 最近一次点击获取验证码时间
    private long getCodeClickTime = 0;
    /**
     * Minimum gap in milliseconds between two accepted get-code clicks.
     */
    private final int BLANK_TIME = 2000;
    private CountDownTimer mCountDownTimer;
    private boolean IsCountDownTime;
    /**
     * Number to prefill into the phone field; when non-empty it takes priority over the saved
     * account list in init and is reapplied each time the fragment is shown again.
     */
    public String mOldStr;
    /**
     * Read by the back button: "ShanYan" and the default "NoSyLogin" always cancel login and
     * close, while any other value may log out a signed-in user first.
     */
    public String mLoginType = "NoSyLogin";
    private static boolean isAccountCenterPush;

    /**
     * Creates the fragment lazily on the first call and returns that same object on every later
     * call.
     */
    public static DodMobileLoginFragment newInstance() {
        if (mobileLoginFragment == null) {
            mobileLoginFragment = new DodMobileLoginFragment();
        }
        return mobileLoginFragment;
    }

    /**
     * 账号中心跳转弹窗
     */
    public void setAccountCenterPush(boolean val) {
        // The field is static, so this write through an instance changes the value seen by every
        // instance.
        this.isAccountCenterPush = val;
    }

    /**
     * 接收数据
     */
    public void setData(boolean isCountDown){
        // The countdown starts only when true; false just records the flag and leaves the button
        // as it is.
        IsCountDownTime = isCountDown;
        if(IsCountDownTime){
            createCountDownTimer();
        }
    }


    public void setLoginType(String data){
        mLoginType = data;
        Log.d(TAG,"setLoginType: " +data);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the checkbox is resynced from the agreement value
        // stored in DodUserManager, and mOldStr is put back into the phone field with the cursor
        // at its end.
        if (!hidden){
            mAgreementCheckBox.setChecked(DodUserManager.getInstance().getagreeValue());
            initAutoCompleteAccounts(TYPE_AUTO_PHONE);
            if(mMobileEdt != null) {
                if (mOldStr != null) {
                    mMobileEdt.setText(mOldStr);
                    mMobileEdt.setSelection(mOldStr.length());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object alive across configuration changes, so fields such as
        // mOldStr, mLoginType and the timer survive a rotation.
        setRetainInstance(true);
        initAutoCompleteAccounts(TYPE_AUTO_PHONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by resource name through ResourceUtils and inflated without a
        // parent.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_login_layout"), null);
        init();
        DodUserManager.getInstance().shushuDataReport("dod_event_sdk_account_pull_up_succ");
        // Each new view starts with the get-code button enabled and labelled, cancelling any timer
        // that is still set.
        reCountButtonOk();
        return mView;
    }

    private void init() {
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_get_verify_code_tv"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mBackBtn = mView.findViewById(ResourceUtils.getId(mContext, "back_button"));
        mBackBtn.setOnClickListener(this);
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_login_btn"));
        mLoginBtn.setOnClickListener(this);
        mMobileEdt = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_edt"));
        mMobileLengthTipsTv = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_length_tips_tv"));
        mGuestLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_guest_login_ll"));
        mGuestLoginBtn.setOnClickListener(this);
        mAccountLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_account_login_ll"));
        mAccountLoginBtn.setOnClickListener(this);
        mAgreementCheckBox = mView.findViewById(ResourceUtils.getId(mContext, "dod_agreement_check_box"));
        mAgreementCheckBox.setOnClickListener(this);
        mAgreementXieYiTv = mView.findViewById(ResourceUtils.getId(mContext, "xieyi_tv"));
        mAgreementXieYiTv.setOnClickListener(this);
        mAgreementYinSiTv = mView.findViewById(ResourceUtils.getId(mContext, "yinsi_tv"));
        mAgreementYinSiTv.setOnClickListener(this);

        Log.d(TAG, "Has_SYCLose_Btn: " + Constants.Hidden_Close_Btn);

        // INVISIBLE hides the back button but keeps its space in the layout.
        if(Constants.Hidden_Close_Btn){
            mBackBtn.setVisibility(View.INVISIBLE);
        }else{
            mBackBtn.setVisibility(View.VISIBLE);
        }


        mMobileEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //判断输入框是否有数据 有则改变按键颜色
                if(!TextUtils.isEmpty(mMobileEdt.getText()) && !TextUtils.isEmpty(mVerifyCodeEdit.getText())){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The tip shows for any length other than 11, including an empty field.
                if (mMobileEdt.getText().length() != 11) {
                    mMobileLengthTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mMobileLengthTipsTv.setVisibility(View.INVISIBLE);
                }
                // The login button is disabled again whenever the number is empty or the code is
                // not exactly 6 characters, undoing the highlight set in onTextChanged; otherwise
                // it is enabled again.
                if(TextUtils.isEmpty(mMobileEdt.getText()) || mVerifyCodeEdit.getText().toString().length() != 6){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                    mLoginBtn.setEnabled(false);
                } else {
                    mLoginBtn.setEnabled(true);
                }
            }
        });
        // The phone watcher above reads mVerifyCodeEdit, so this lookup must happen before any
        // text is set into mMobileEdt, as the prefill below does.
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_verify_code_edt"));

        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //判断手机是否填写
                if(!TextUtils.isEmpty(mMobileEdt.getText())){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //判断验证码是否填写
                String code = editable.toString();
                // Only an exact length of 6 enables the button, and the phone field is not checked
                // here. The login click itself checks the number stored in DodUserManager.
                if(code.length() == 6){
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }else{
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                }
            }
        });
        // Stops the framework from restoring the fields' old text on recreation, so the prefill
        // below decides what the phone field shows.
        mMobileEdt.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);
        // 默认设置为上一个登录成功账号

        if (mOldStr != null && !mOldStr.isEmpty()) {
            mMobileEdt.setText(mOldStr);
            mMobileEdt.setSelection(mOldStr.length());
        } else if (mAccount_pwd != null && mAccount_pwd.size() > 0) {
            // The first saved entry is split on mFenge and its first piece is used as the number.
            // For example, an entry made of a number, the separator and a password prefills just
            // the number.
            String [] accountList =mAccount_pwd.get(0).split(mFenge);
            if(accountList.length > 0){
                mMobileEdt.setText(accountList[0]);
                mMobileEdt.setSelection(accountList[0].length());
            }

        }
        // Numeric input is set after the prefill, so the prefilled text is not affected by the
        // keyboard type.
        mMobileEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        initView();
    }

    private void initView() {
        // The customer-service entry is hidden unless DodCoreConfig says to show it.
        if (!DodCoreConfig.isShowKeFuView()) {
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void createCountDownTimer() {
        try{
            //判断之前是否已经做过倒计时 若做过接着上次倒计时
            int requestVerifyCodeTime = DodUserManager.getInstance().getRequestVerifyCodeTime();
            // With no remaining seconds, the button is first reset to its enabled default label.
            // The code below still runs, disabling the button and starting a timer of that length.
            if(requestVerifyCodeTime <= 0){
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
                mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                //取消计时
                mCountDownTimer = null;
            }
            mGetVerifyCodeBtn.setEnabled(false);
            // Seconds are turned into milliseconds with one tick per second. For example, 45
            // remaining seconds gives a 45000 ms timer whose ticks show the whole seconds left
            // followed by the countdown suffix.
            mCountDownTimer = new CountDownTimer(requestVerifyCodeTime * 1000, 1000) {
                @Override
                public void onFinish() {
                    reCountButtonOk();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (mGetVerifyCodeBtn != null){
                        // Integer division drops the fraction, so 44999 ms left shows as 44.
                        mGetVerifyCodeBtn.setText((int) (millisUntilFinished / 1000) +
                                mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_verifycode_countdown")));
                        mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                    }

                    // Ends the countdown early once DodUserManager reports no time left, even if
                    // this timer is still running.
                    if (DodUserManager.getInstance().getRequestVerifyCodeTime() <= 0) {
                        reCountButtonOk();
                    }
                }
            };
            mCountDownTimer.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The timer is reset and the code fragment closed first. A logged-in user who still needs
        // real-name setup gets the online-time tips instead of closing. Otherwise the outcome
        // depends on mLoginType and on whether someone is logged in.
        if (view == mBackBtn) {
            reCountButtonOk();
            DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(),getFragmentManager());
            boolean logined = DodUserManager.getInstance().isLogined();
            boolean needSetReal = DodUserManager.getInstance().getNeedSetReal();
            DodUserManager.getInstance().hasOnlineTime();

            if(logined && needSetReal){
                DodUserManager.getInstance().onLineTimeTips(true);
            }else{
                if(mLoginType.equals("ShanYan") || mLoginType.equals("NoSyLogin")){
                    DodUserManager.getInstance().cancelLogin();
                    finish();
                }else if(logined){
                    DodUserManager.getInstance().logout();
                    String tipText = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                    ToastUtil.getInstance(mContext).showLoginSuccessToast(tipText,Toast.LENGTH_LONG);
                    finish();
                }else{
                    DodUserManager.getInstance().cancelLogin();
                    finish();
                }
            }
        } else if (view == mGetVerifyCodeBtn) {
            // 点击获取验证码时间间隔
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_verify_code_click");

            long current = System.currentTimeMillis();
            // The absolute value also blocks a click when the clock has moved backwards. For
            // example, an accepted click at 10000 ms means a click at 11500 ms is ignored and one
            // at 12500 ms goes through.
            long interval = Math.abs(current - getCodeClickTime);
            if (interval < BLANK_TIME) {
                DodSdkLogger.d("DodSDK", "avoid double click!");
                return;
            }
            // Updated only for accepted clicks, so the gap is always measured from the last click
            // that went through.
            getCodeClickTime = System.currentTimeMillis();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is closed using the activity's decor-view window token before the
            // number is checked.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            String mobileNum = mMobileEdt.getText().toString();
            if (mobileNum.length() > 0 && DodSdkUtils.isPhoneNumberValid(mobileNum)) {
                // The number is saved in DodUserManager here; the login branch reads this saved
                // number, not the field's current text.
                DodUserManager.getInstance().setLoginPhoneNum(mobileNum);
                DodUserManager.getInstance().mobileLoginCheck();
                DodSdkUtils.hideProgressDialog(this);
            } else if (mobileNum.length() == 0) {
                mMobileLengthTipsTv.setVisibility(View.INVISIBLE);
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            } else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
        } else if (view == mLoginBtn) {
            // Checks run in order: agreement box, saved phone number, non-empty code. The first
            // one that fails shows its toast and stops the login.
            if (!mAgreementCheckBox.isChecked()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                return;
            }
            if (TextUtils.isEmpty(DodUserManager.getInstance().getLoginPhoneNum())) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
                return;
            }
            String verifyCode = mVerifyCodeEdit.getText().toString();
            if (verifyCode.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
                return;
            }
            // An existing session is logged out before the new code is sent, so the new login does
            // not run on top of it.
            if (DodUserManager.getInstance().isLogined()) {
                DodUserManager.getInstance().logout();
            }
            DodUserManager.getInstance().mobileVerifyCode(verifyCode);
            DodSdkUtils.showProgressDialog(this, false);
        } else if (view == mGuestLoginBtn) {
            if (!mAgreementCheckBox.isChecked()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                return;
            }
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_guest_login_click");
            // As with code login, any current session is ended before the guest login starts.
            if (DodUserManager.getInstance().isLogined()) {
                DodUserManager.getInstance().logout();
            }
            DodUserManager.getInstance().guestLogin();
            DodSdkUtils.showProgressDialog(this, false);
        } else if (view == mAccountLoginBtn) {
            if (!mAgreementCheckBox.isChecked()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                return;
            }
            // to old mobile login layout and close this mobile login layout
            if (DodMobileCodeFragment.newInstance() != null) {
                DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(), getFragmentManager());
            }

            DodMobileVerifyPwdFragment frag = DodMobileVerifyPwdFragment.newInstance();

            DodSdkUtils.removeToFragment(this, frag, getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (view == mMeetProblemsBtn) {
            // 客服入口
            if (DodCoreConfig.qiyu_Kefu_enable == 1) {
                DodUserManager.getInstance().QiYuConfig();
            } else {
                Intent intent = new Intent(mContext,DodCustomerActivity.class);
                // NEW_TASK lets startActivity work even when mContext is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        } else if (view == mAgreementCheckBox) {
            // Stores the checkbox state in DodUserManager, which onHiddenChanged reads back when
            // the fragment is shown again.
            DodUserManager.getInstance().setagreeXie(mAgreementCheckBox.isChecked());
        } else if (view == mAgreementXieYiTv) {
            //用户协议
            DodXieyiFragment fragment = DodXieyiFragment.newInstance();
            // The shared DodXieyiFragment instance is set up for the login screen and the
            // user-agreement text before it is shown over rl_login_root.
            fragment.setAccountCenterPush(false);
            fragment.SetPushType(DodXieyiFragment.PushType.loginViewPushType);
            fragment.SetShowType(DodXieyiFragment.XieYiType.yongHuXieYiType);
            DodSdkUtils.showFragment(fragment, getFragmentManager(), DodXieyiFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (view == mAgreementYinSiTv) {
            //隐私协议
            DodXieyiFragment fragment = DodXieyiFragment.newInstance();
            // Same setup as the user-agreement link, but it selects the privacy-policy text.
            fragment.setAccountCenterPush(false);
            fragment.SetPushType(DodXieyiFragment.PushType.loginViewPushType);
            fragment.SetShowType(DodXieyiFragment.XieYiType.yinsiZhengCeType);
            DodSdkUtils.showFragment(fragment, getFragmentManager(), DodXieyiFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown and resets the button when the view is torn down, so timer callbacks
        // stop updating the old button.
        reCountButtonOk();
    }

    private void reCountButtonOk() {
        // Does nothing before the view is built. Otherwise it cancels the timer, but leaves the
        // field set, and restores the button's enabled state, label and color.
        if (mGetVerifyCodeBtn != null) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
        }
    }

    /**
     * 让view获取焦点
     */
    private void setFocusable(EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so it opens the keyboard only if the
        // keyboard was hidden.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
