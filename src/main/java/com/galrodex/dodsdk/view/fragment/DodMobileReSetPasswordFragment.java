/*
 * Drives a screen where the user enters an 11-character mobile number, a 6-digit SMS code and a
 * new password twice, then submits them. Text watchers on each field update four boolean flags and
 * then call CheckEdit, which has the last word on whether the submit button is enabled and which
 * background it shows. The get-code button asks DodUserManager to send an SMS; when setData(true)
 * is called, a CountDownTimer shows the remaining wait and reCountButtonOk restores the button.
 * Submit checks the fields again and calls mobileVerifyCodeGetToken with a progress dialog, while
 * back picks its destination from static flags set by the caller. newInstance hands out one shared
 * instance, which onDestroy clears.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

/*
* @Description:    设置密码界面
*/
public class DodMobileReSetPasswordFragment extends DodLoginBaseFragment {

    //判断退出到那个界面
    private static boolean isAccountCenterPush = false;//退向账号中心
    /**
     * Both push flags are static, so they outlive any single instance and are read only by the
     * back button; when both are true, the account center branch wins.
     */
    private static boolean isLoginAccountPush = false;//退向切换账号
    private static  DodMobileReSetPasswordFragment dodMobileReSetPasswordFragment = null;

    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private Button mLoginBtn;
    private View mMeetProblemsBtn;
    private TextView mTipsText;
    /**
     * Time in ms of the last accepted get-code tap. With BLANK_TIME at 2000, a second tap 1500 ms
     * later is ignored and one 2500 ms later goes through.
     */
    private long getCodeClickTime = 0;
    private final int BLANK_TIME = 2000;

    private static boolean mShowBack = false;
    private EditText mMobileEdt;
    private EditText mPwdEdt;
    private EditText mPwdConfirmEdt;
    private TextView mMobileLengthTipsTv;
    private View mBackBtn;
    private boolean IsCountDownTime;
    private CountDownTimer mCountDownTimer;
    private TextView mPwd_different_tip;
    private TextView mPwd_lenght_error;
    /**
     * init resets all four to false, so a rebuilt view starts with submit disabled until every
     * field is typed again.
     */
    private boolean pwdLengthOk,pwdMatches,codeLengthOk,mobileLengthOk;

    /**
     * Returns a single shared instance until it is destroyed. Fields and static flags set earlier
     * keep their values between uses, so callers should reset the push flags they rely on.
     */
    public static DodMobileReSetPasswordFragment newInstance() {
        if(dodMobileReSetPasswordFragment == null){
            dodMobileReSetPasswordFragment = new DodMobileReSetPasswordFragment();
        }
        return dodMobileReSetPasswordFragment;
    }
    public void setAccountCenterPush(boolean accountCenterPush){
        isAccountCenterPush = accountCenterPush;
    }
    public void setLoginAccountPush(boolean isloginaccountpush){
        isLoginAccountPush = isloginaccountpush;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the timer and flags across configuration
        // changes, but onCreateView still inflates a new layout and rewires every listener.
        setRetainInstance(true);
    }

    /**
     * When true, starts the resend countdown at once. createCountDownTimer uses mGetVerifyCodeBtn
     * and mContext, so this expects the views to have been found already.
     */
    public void setData(boolean IsCountDownTime){
        this.IsCountDownTime = IsCountDownTime;
        if(IsCountDownTime) {
            createCountDownTimer();
        }
    }
    public void setShowBack(boolean show){
        mShowBack = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is looked up by its resource name at run time, and the views below are found
        // the same way.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext,
                "dod_mobile_login_forget_password_layout"), null);
        init();
        // Starts with the get-code button enabled and showing its default label, cancelling any
        // timer still held from an earlier view.
        reCountButtonOk();
        return mView;
    }

    private void init() {
        pwdLengthOk = pwdMatches = codeLengthOk = mobileLengthOk = false;
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext,
                "dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);

        mBackBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_Back_rl"));
        mBackBtn.setOnClickListener(this);

        mMobileEdt = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_edt"));
        // Plain text input, so any characters can be typed; the watcher only counts characters,
        // and the number's format is checked on tap by isPhoneNumberValid.
        mMobileEdt.setInputType(InputType.TYPE_CLASS_TEXT);
        mPwdEdt = mView.findViewById(ResourceUtils.getId(mContext, "dod_pwd_edt"));
        mPwdConfirmEdt = mView.findViewById(ResourceUtils.getId(mContext, "dod_pwd_confirm_edt"));
        mPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdConfirmEdt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With state saving off, these fields come back empty after the view is rebuilt, which
        // matches the flags being reset in init.
        mPwdEdt.setSaveEnabled(false);
        mPwdConfirmEdt.setSaveEnabled(false);
        mPwd_different_tip = mView.findViewById(ResourceUtils.getId(mContext, "dod_pwd_different_tip"));
        mMobileLengthTipsTv = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_length_error_tips_tv"));
        mMobileEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly 11 characters passes; 10 or 12 shows the length tip and clears
                // mobileLengthOk.
                if(mMobileEdt.getText().length() !=11){
                    mMobileLengthTipsTv.setVisibility(View.VISIBLE);
                    mobileLengthOk = false;
                }else{
                    mMobileLengthTipsTv.setVisibility(View.INVISIBLE);
                    mobileLengthOk = true;
                }
                CheckEdit();
            }
        });

        mPwdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                // Bounds are inclusive: 6 and 20 characters pass, 5 and 21 do not.
                if(password.length() < 6 || password.length() > 20){
                    mPwd_lenght_error.setVisibility(View.VISIBLE);
                    pwdLengthOk = false;
                }else{
                    mPwd_lenght_error.setVisibility(View.INVISIBLE);
                    pwdLengthOk = true;
                }

                // Unlike the confirm watcher, this match has no length check, so pwdMatches holds
                // whatever the watcher of the most recently edited password field decided.
                if(password.equals(mPwdConfirmEdt.getText().toString())){
                    pwdMatches = true;
                    mPwd_different_tip.setVisibility(View.INVISIBLE);
                }else{
                    pwdMatches = false;
                    mPwd_different_tip.setVisibility(View.VISIBLE);
                }
                CheckEdit();
            }
        });

        mPwdConfirmEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String password = editable.toString();
                // This field also checks the length before it counts as matching. Two equal
                // passwords of 5 characters still leave pwdMatches false.
                if(password.length() >= 6 && password.length() <= 20
                        && password.equals(mPwdEdt.getText().toString())){
                    pwdMatches = true;
                    mPwd_different_tip.setVisibility(View.INVISIBLE);
                }else{
                    pwdMatches = false;
                    mPwd_different_tip.setVisibility(View.VISIBLE);
                }
                CheckEdit();
            }
        });

        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "edt_login_code"));
        mVerifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sets the active background on the sixth character before afterTextChanged runs;
                // the CheckEdit call there replaces it, so the background seen always follows all
                // four checks.
                if(mVerifyCodeEdit.getText().toString().length() == 6){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.toString().length() == 6){
                    codeLengthOk = true;
                    // The CheckEdit call right after can undo this, so a valid code alone does not
                    // leave the button enabled.
                    mLoginBtn.setEnabled(true);
                }else{
                    codeLengthOk = false;
                    mLoginBtn.setEnabled(false);
                }
                CheckEdit();
            }
        });

        // Looked up after the password watchers are registered; that works because watchers run
        // only on later edits, so this must stay in init before any text is set.
        mPwd_lenght_error = mView.findViewById(ResourceUtils.getId(mContext, "pwd_lenght_error"));
        mPwd_lenght_error.setOnClickListener(this);
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext,
                "mobile_get_verify_code_btn"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "get_button"));
        mLoginBtn.setOnClickListener(this);
        // Starts disabled; only CheckEdit turns it on once every flag is true.
        mLoginBtn.setEnabled(false);

        mMobileEdt.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);

        initView();
    }

    private void initView() {
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        if (!DodCoreConfig.isShowKeFuView()) {
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The submit button is enabled only when all four checks pass. pwdLengthOk means the password
     * is 6 to 20 characters, pwdMatches means both password fields match, codeLengthOk means the
     * code has exactly 6 characters, and mobileLengthOk means the mobile number has exactly 11
     * characters. Every watcher ends by calling this, so the button always reflects the latest edit.
     */
    public void CheckEdit(){
        if(pwdMatches && pwdLengthOk && codeLengthOk && mobileLengthOk){
            mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
            mLoginBtn.setEnabled(true);
        }else{
            mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
            mLoginBtn.setEnabled(false);
        }
    }

    private void createCountDownTimer() {
        // Remaining wait in seconds from the manager; a value of 60 gives a 60000 ms timer with
        // 1000 ms ticks.
        int requestVerifyCodeTime = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if (requestVerifyCodeTime <= 0) {
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources()
                    .getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
            mCountDownTimer = null;
        }
        mGetVerifyCodeBtn.setEnabled(false);
        mCountDownTimer = new CountDownTimer(requestVerifyCodeTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mGetVerifyCodeBtn != null) {
                    // Integer division drops the fraction, so 4500 ms left shows as 4 before the
                    // countdown text.
                    mGetVerifyCodeBtn.setText((int) (millisUntilFinished / 1000) + (mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_verifycode_countdown"))));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                }
                // Each tick also re-reads the manager's remaining time, so if the manager reports
                // 0 before this timer ends, the button is reset early and the timer cancelled.
                int leftTime = DodUserManager.getInstance().getRequestVerifyCodeTime();
                if (leftTime <= 0) {
                    reCountButtonOk();
                }
            }

            @Override
            public void onFinish() {
                // Normal end of the wait: restores the button and its label.
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the view that was tapped picks one branch
        // below.
        super.onClick(view);
        if (view == mLoginBtn) {
            String password = mPwdEdt.getText().toString();
            String confirmPwd = mPwdConfirmEdt.getText().toString();
            // Submit checks the fields again on its own instead of trusting the enabled state, and
            // shows a toast for the first rule broken.
            if(password.length() < 6 || password.length() > 20){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_valid_pass"));
            }else{
                if(!password.equals(confirmPwd)){
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
                }else {
                    final String verifyCode = mVerifyCodeEdit.getText().toString();
                    final String mobile = mMobileEdt.getText().toString();
                    // The confirmed password is stored in the manager before the mobile and code
                    // checks, so it is stored even when those checks then fail.
                    DodUserManager.getInstance().setmTmpPwd(confirmPwd);
                    if (mobile.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(mobile) || verifyCode.length() != 6) {
                        ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
                    } else {
                        // Starts the token request and shows a progress dialog that cannot be
                        // cancelled; this class does not read the result.
                        DodUserManager.getInstance().mobileVerifyCodeGetToken(mobile, verifyCode);
                        DodSdkUtils.showProgressDialog(this, false);
                    }
                }
            }
        } else if (view == mBackBtn) {
            // The code fragment is closed first, then this one is either replaced by the chosen
            // screen in rl_login_root or simply closed.
            ColseMask();
            DodMobileCodeFragment mobileCodeFragment = DodMobileCodeFragment.newInstance();
            DodSdkUtils.closeFragment(mobileCodeFragment,getFragmentManager());
            if(isAccountCenterPush){
                DodSdkUtils.removeToFragment(this,DodAccountCenterFragment.newInstance(),getFragmentManager(), DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else if(isLoginAccountPush){
                DodSdkUtils.removeToFragment(this,DodMobileVerifyPwdFragment.newInstance(),getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }else{
                DodSdkUtils.closeFragment(this, getFragmentManager());
            }

        } else if (view == mGetVerifyCodeBtn) {
            // Math.abs makes a clock set backwards count as a short gap too, so that tap is also
            // ignored.
            if ((Math.abs(System.currentTimeMillis() - getCodeClickTime)) < BLANK_TIME) {
                DodSdkLogger.d(TAG,"avoid double click!");
                return;
            }
            // Recorded before the number is validated, so a tap with an invalid number also starts
            // the 2-second block.
            getCodeClickTime = System.currentTimeMillis();
            String mobile = mMobileEdt.getText().toString();
            if (mobile.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(mobile)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            } else {
                DodUserManager.getInstance().setLoginPhoneNum(mobile);
                // Sends the SMS and hides any progress dialog; this branch does not start the
                // countdown, which in this class only setData(true) does.
                DodUserManager.getInstance().mobileSendSms(mobile);
                DodSdkUtils.hideProgressDialog(this);
            }
        } else if (view == mMeetProblemsBtn) {
            // A value of 1 hands support to QiYuConfig; any other value opens DodCustomerActivity
            // in a new task.
            if (DodCoreConfig.qiyu_Kefu_enable == 1) {
                DodUserManager.getInstance().QiYuConfig();
            } else {
                Intent intent = new Intent(mContext, DodCustomerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer and resets the button when the view goes away, so no more ticks update
        // the old view.
        reCountButtonOk();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (dodMobileReSetPasswordFragment == this) {
            dodMobileReSetPasswordFragment = null;
        }
    }

    /**
     * Does nothing until the get-code button has been found; after that, cancels any timer and
     * restores the enabled button, default label and colour, and calling it again has the same
     * effect.
     */
    private void reCountButtonOk() {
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
     * Log tag passed to DodSdkLogger for the double-click message.
     */
    private final static String TAG = "DodSDK";
}
