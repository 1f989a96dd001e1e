/*
 * Drives a mobile-number registration screen: the user types an 11-character number, a 6 to 20
 * character password twice and a 6-character SMS code, then taps register. Four text watchers keep
 * one validity flag each, and each watcher ends by calling CheckEdit, which turns those flags into
 * the register button's state and background. Tapping get-code asks DodUserManager to send an SMS;
 * a caller then starts the resend countdown through setData. reCountButtonOk returns the get-code
 * button to idle whenever a view is created or destroyed. One static instance is handed out by
 * newInstance and released in onDestroy.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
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

public class DodMobileRegisterFragment extends DodLoginBaseFragment {

    private final static String TAG = "DodSDK";
    /**
     * Holds the instance that newInstance hands out; onDestroy sets it back to null.
     */
    private static DodMobileRegisterFragment dodMobileRegisterFragment;
    private EditText mMobileEdit;
    private TextView mMobileErrorTipsTv;
    private EditText mPwdEdit;
    private EditText mPwdConfirmEdit;
    private TextView mPwdDifferentTipsTv;
    private TextView mPwdLengthErrorTipsTv;
    private EditText mVerifyCodeEdit;
    private View mCloseView;
    private TextView mGetVerifyCodeBtn;
    private Button mRegisterBtn;
    private boolean pwdLengthOk;
    private boolean pwdMatches;
    private boolean codeLengthOk;
    private boolean mobileLengthOk;
    private CountDownTimer mCountDownTimer;
    private TextView mTitle;
    private boolean IsCountDownTime;
    private View mMeetProblemsBtn;
    /**
     * Width, in milliseconds, of the window in which a second get-code tap is ignored.
     */
    private final int BLANK_TIME = 2000;
    /**
     * Starts at 0, so the first tap is always at least 2000 ms past it and goes through.
     */
    private long getCodeClickTime = 0;

    /**
     * Both flags are static, so a value set here still holds for an instance created later by
     * newInstance.
     */
    private static boolean isAccountCenterPush = false;
    private static boolean mShowClose = false;
    /**
     * Chooses where the close button leads: true returns to DodAccountCenterFragment, false to
     * DodMobileVerifyPwdFragment.
     */
    public void setAccountCenterPush(boolean isAccountCenterPush){
        this.isAccountCenterPush = isAccountCenterPush;
    }
    public void setShowClose(boolean mShowClose){
        this.mShowClose = mShowClose;
    }

    /**
     * Lazily creates one shared instance, and every later call returns that same object until it
     * is destroyed.
     */
    public static DodMobileRegisterFragment newInstance() {
        if (dodMobileRegisterFragment == null) {
            dodMobileRegisterFragment = new DodMobileRegisterFragment();
        }
        return dodMobileRegisterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment object, with its flags and timer field, across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is looked up by name through ResourceUtils rather than through a generated R
        // field, and is inflated with no parent.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_mobile_register_layout"), null);
        init();
        // A new view starts with the get-code button idle, and any timer left from an earlier view
        // is cancelled.
        reCountButtonOk();
        return mView;
    }

    private void init() {
        // pwdLengthOk means the password is 6 to 20 characters, pwdMatches that the confirmation
        // matches it, codeLengthOk that the verify code has 6 characters, and mobileLengthOk that
        // the mobile number has 11 characters. All four start false, so registering stays disabled
        // until every field has been touched.
        mobileLengthOk = codeLengthOk = pwdMatches = pwdLengthOk = false;
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mCloseView = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_close_btn"));
        mCloseView.setOnClickListener(this);
        mMobileEdit = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_mobile_edt"));

        mPwdEdit = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_password_edt"));
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Stops the framework from restoring typed text when the view is rebuilt. A restored value
        // would not pass through the watchers, so it would not match the flags that init has just
        // reset.
        mPwdEdit.setSaveEnabled(false);

        mPwdConfirmEdit = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_pwd_confirm_edit"));
        mPwdConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdConfirmEdit.setSaveEnabled(false);

        mPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwdData = s.toString();
                // A password outside the range, for example 5 or 21 characters, shows the length
                // tip and clears pwdLengthOk.
                if (pwdData.length() < 6 || pwdData.length() > 20) {
                    mPwdLengthErrorTipsTv.setVisibility(View.VISIBLE);
                    pwdLengthOk = false;
                } else {
                    mPwdLengthErrorTipsTv.setVisibility(View.INVISIBLE);
                    pwdLengthOk = true;
                }
                // Changing the password can make or break its match with the confirmation, so
                // pwdMatches is recomputed here as well. Unlike the confirmation watcher, this one
                // does not check the confirmation's length.
                String confirmData = mPwdConfirmEdit.getText().toString();
                if (pwdData.equals(confirmData)) {
                    pwdMatches = true;
                    mPwdDifferentTipsTv.setVisibility(View.INVISIBLE);
                } else {
                    pwdMatches = false;
                    mPwdDifferentTipsTv.setVisibility(View.VISIBLE);
                }
                // CheckEdit runs last so the button reflects both flags just set.
                CheckEdit();
            }
        });
        mPwdConfirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmData = s.toString();
                // A confirmation outside 6 to 20 characters clears pwdMatches even when it equals
                // the password, so two equal 5-character entries still keep the button disabled.
                if (confirmData.length() < 6 || confirmData.length() > 20) {
                    pwdMatches = false;
                    mPwdDifferentTipsTv.setVisibility(View.VISIBLE);

                } else {
                    String pwdData = mPwdEdit.getText().toString();
                    if (confirmData.equals(pwdData)) {
                        pwdMatches = true;
                        mPwdDifferentTipsTv.setVisibility(View.INVISIBLE);
                    } else {
                        pwdMatches = false;
                        mPwdDifferentTipsTv.setVisibility(View.VISIBLE);
                    }
                }
                CheckEdit();
            }
        });
        // Focus goes to the mobile field in the end, because the later requestFocus in init
        // overrides this one.
        mPwdEdit.requestFocus();

        mTitle = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_title_tv"));
        mVerifyCodeEdit = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_mobile_code_edt"));
        mMobileErrorTipsTv = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_mobile_error_tips_tv"));
        mPwdDifferentTipsTv = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_pwd_different_tips_tv"));
        mPwdLengthErrorTipsTv = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_pwd_length_error_tips_tv"));
        mPwdLengthErrorTipsTv.setOnClickListener(this);
        mRegisterBtn = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_register_btn"));
        mRegisterBtn.setOnClickListener(this);
        // The button stays disabled until the first CheckEdit that finds all four flags true.
        mRegisterBtn.setEnabled(false);
        mMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a 10-digit entry the length is 10, so the tip shows and mobileLengthOk
                // becomes false. Only the length is checked here; the number's format is checked
                // when a button is tapped.
                int length = mMobileEdit.getText().length();
                if (length != 11) {
                    mMobileErrorTipsTv.setVisibility(View.VISIBLE);
                    mobileLengthOk = false;
                } else {
                    mMobileErrorTipsTv.setVisibility(View.INVISIBLE);
                    mobileLengthOk = true;
                }

                CheckEdit();

            }
        });
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This shows the red background as soon as the code reaches 6 characters.
                // afterTextChanged then calls CheckEdit, which restores the grey background if any
                // other flag is still false.
                String verifyCode = mVerifyCodeEdit.getText().toString();
                if (verifyCode.length() == 6) {
                    mRegisterBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state set here is immediately replaced by CheckEdit's result. Typing
                // "123456" sets codeLengthOk, but the button stays disabled unless the other three
                // flags are also true.
                if (s.toString().length() == 6) {
                    mRegisterBtn.setEnabled(true);
                    codeLengthOk = true;
                } else {
                    mRegisterBtn.setEnabled(false);
                    codeLengthOk = false;
                }
                CheckEdit();
            }
        });


        mGetVerifyCodeBtn = mView
                .findViewById(ResourceUtils.getId(mContext, "dod_get_verify_code_tv"));
        mGetVerifyCodeBtn.setOnClickListener(this);

        mMobileEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);

        mMobileEdit.requestFocus();

        initView();
    }

    private void initView() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!DodCoreConfig.isShowKeFuView()) {
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Every watcher routes through here, so this is the one place where all four flags are
     * combined. The button is red and enabled only when all of them are true; otherwise it is grey
     * and disabled.
     */
    public void CheckEdit() {
        if (pwdMatches && pwdLengthOk && codeLengthOk && mobileLengthOk) {
            mRegisterBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
            mRegisterBtn.setEnabled(true);
        } else {
            mRegisterBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_login_btn_background")));
            mRegisterBtn.setEnabled(false);
        }
    }

    private void createCountDownTimer() {

        // Remaining seconds come from DodUserManager, so the countdown can carry on from a request
        // made earlier. With 60 seconds the timer runs for 60000 ms and ticks every 1000 ms.
        int leftSec = DodUserManager.getInstance().getRequestVerifyCodeTime();
        Log.e(TAG, "leftSec: " + leftSec);
        if (leftSec <= 0) {
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));

            mCountDownTimer = null;
        }
        // The button stays disabled while counting, so no new SMS can be requested.
        mGetVerifyCodeBtn.setEnabled(false);
        mCountDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != mGetVerifyCodeBtn) {
                    // Integer division shows whole seconds left; for example, 4500 ms remaining
                    // shows 4 before the countdown text.
                    mGetVerifyCodeBtn.setText((int) (millisUntilFinished / 1000) +
                            mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_verifycode_countdown")));
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                }
                // On each tick the manager's own count is checked again, so the button goes back
                // to idle and the timer is cancelled if that count reaches zero before this timer
                // does.
                if (DodUserManager.getInstance().getRequestVerifyCodeTime() <= 0) {
                    reCountButtonOk();
                }
            }

            @Override
            public void onFinish() {
                reCountButtonOk();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mGetVerifyCodeBtn) {
            // The event is reported before the double-tap check, so ignored taps are reported too.
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_reg_verify_code_click");
            // Math.abs means a clock set backwards still gives a positive gap. Taps at 1000 ms and
            // 2500 ms are 1500 ms apart, below 2000, so the second one is ignored.
            if (Math.abs(System.currentTimeMillis() - getCodeClickTime) < BLANK_TIME) {
                DodSdkLogger.d(TAG, "avoid double click!");
                return;
            }
            // The time is stored before the number is checked, so a tap with an invalid number
            // also starts the 2-second window.
            getCodeClickTime = System.currentTimeMillis();
            String mobileNum = mMobileEdit.getText().toString();
            if (mobileNum.length() > 0 && DodSdkUtils.isPhoneNumberValid(mobileNum)) {
                // The number is saved on the manager before the SMS request, so later screens can
                // read it.
                DodUserManager.getInstance().setLoginPhoneNum(mobileNum);
                DodUserManager.getInstance().bindMobileSendSms(mobileNum, "DodMobileRegisterFragment");
                DodSdkUtils.hideProgressDialog(DodMobileRegisterFragment.this);
            } else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
            }
        } else if (v == mRegisterBtn) {
            String verifyCode = mVerifyCodeEdit.getText().toString();
            String phoneNum = mMobileEdit.getText().toString();
            String password = mPwdEdit.getText().toString();
            String confirmPwd = mPwdConfirmEdit.getText().toString();
            // The checks come in this order: password length, then the password match, then the
            // number and code. Only the first failure shows a toast.
            if (password.length() < 6 || password.length() > 20) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "invalid_pwd_empty"));
                return;
            }
            if (!password.equals(confirmPwd)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_set_pwd_check_error"));
                return;
            }
            if (phoneNum.length() > 0 && DodSdkUtils.isPhoneNumberValid(phoneNum) && verifyCode.length() == 6) {
                // Any account that is already signed in is signed out before the new account is
                // registered.
                if (DodUserManager.getInstance().isLogined()) {
                    DodUserManager.getInstance().logout();
                }
                DodUserManager.getInstance().regMobileAccount(phoneNum, verifyCode, password);
                // The progress dialog is shown without being cancellable; the registration result
                // is handled outside this method.
                DodSdkUtils.showProgressDialog(DodMobileRegisterFragment.this, false);
            } else {
                // A valid 11-digit number with a code of 1 to 5 characters gets neither branch, so
                // no toast appears.
                if (phoneNum.length() != 11 || !DodSdkUtils.isPhoneNumberValid(phoneNum)) {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_iphone_length_error"));
                } else if (verifyCode.length() == 0) {
                    ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
                    return;
                }

            }
        } else if (v == mCloseView) {
            // Both the code screen and this screen are closed before moving on, and
            // isAccountCenterPush picks the screen to move to.
            DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(), getFragmentManager());
            DodSdkLogger.e(TAG, "hasTime :"+DodUserManager.getInstance().hasOnlineTime());
            DodSdkUtils.closeFragment(DodMobileRegisterFragment.this, getFragmentManager());
            if (isAccountCenterPush) {
                DodSdkUtils.removeToFragment(DodMobileRegisterFragment.this, DodAccountCenterFragment.newInstance(), getFragmentManager(), DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                DodSdkUtils.removeToFragment(DodMobileRegisterFragment.this, DodMobileVerifyPwdFragment.newInstance(), getFragmentManager(), DodMobileVerifyPwdFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        } else if (v == mMeetProblemsBtn) {
            // A value of 1 uses the manager's customer-service setup; any other value opens
            // DodCustomerActivity as a new task.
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
        // The timer is cancelled here so that ticks do not keep updating the button after its view
        // has been torn down.
        reCountButtonOk();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (dodMobileRegisterFragment == this) {
            dodMobileRegisterFragment = null;
        }
    }

    /**
     * Before onCreateView, mGetVerifyCodeBtn is null and nothing happens. The timer is cancelled
     * but stays referenced, and cancelling it again later has no effect.
     */
    private void reCountButtonOk() {
        if (null != mGetVerifyCodeBtn) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
        }
    }

    /**
     * A caller passes true to start the countdown from the manager's remaining time; false only
     * stores the flag and leaves the button unchanged.
     */
    public void setData(boolean IsCountDownTime) {
        this.IsCountDownTime = IsCountDownTime;
        if (IsCountDownTime) {
            createCountDownTimer();
        }
    }

}
