/*
 * Runs the change-bound-phone screen: the player types the new number, requests an SMS code, types
 * the 6-digit code and submits. Submitting calls oldMobileChangeToNewMobile with the new number,
 * the code and the currently bound phone. newInstance hands back one static instance, and
 * setRetainInstance keeps its fields across activity recreation. The Get code button follows a
 * CountDownTimer that setData starts from DodUserManager's remaining request time. reCountButtonOk
 * cancels that timer and restores the button; it runs on view creation and teardown, so each new
 * view starts with the button enabled.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

/**
 * 修改绑定手机号——输入旧手机验证码。
 */
public class DodMobileChangeFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    private static DodMobileChangeFragment dodMobileChangeFragment;

    private View mBackLayout;
    private View mMeetProblemsBtn;
    private TextView mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private TextView mRealid;
    private ImageView mMobileView;
    private Button mLoginBtn;
    private boolean IsCountDownTime;

    private boolean mIsUnBindMobile = false;

    private CountDownTimer mCountDownTimer;

    public static DodMobileChangeFragment newInstance() {
        if (dodMobileChangeFragment == null) {
            dodMobileChangeFragment = new DodMobileChangeFragment();
        }
        return dodMobileChangeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_change_mobile_layout"), null);
        init();
        // The button is reset after binding, so a countdown appears only if setData(true) is
        // called once the view exists.
        reCountButtonOk();
        return mView;
    }

    public void init() {
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mBackLayout = mView.findViewById(ResourceUtils.getId(mContext, "dod_close_btn"));
        mBackLayout.setOnClickListener(this);
        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_edt"));
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext, "dod_code_edt"));
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 6 characters enable submit with the red background; 5 or 7 switch back
                // to the default background and disable it.
                if (s.toString().length() == 6) {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
                } else {
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_sdk_login_btn_background")));
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_get_verify_code_tv"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_confirm_btn"));
        mLoginBtn.setText(mView.getResources().getString(ResourceUtils.getStringId(mContext, "dod_change_mobile_btn_text")));
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setEnabled(false);
        // With state saving off, a rebuilt view starts with an empty code field and a disabled
        // submit button.
        mVerifyCodeEdit.setSaveEnabled(false);
        mPhoneEdit.requestFocus();
        initView();
    }

    private void initView() {
        // INVISIBLE hides the customer-service button but keeps its space in the layout.
        if (!DodCoreConfig.isShowKeFuView()) {
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passing false only stores the flag; true also starts the countdown.
     */
    public void setData(boolean IsCountDownTime) {
        this.IsCountDownTime = IsCountDownTime;
        if (IsCountDownTime) {
            createCountDownTimer();
        }
    }

    private void createCountDownTimer() {
        try {
            // The remaining time is read once and scaled by 1000 into the timer's milliseconds,
            // with one-second ticks: 60 gives 60000, and the label counts down from about 60.
            int requesTime = DodUserManager.getInstance().getRequestVerifyCodeTime();
            if (requesTime <= 0) {
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
                mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                mCountDownTimer = null;
            }
            // Whichever branch ran above, the button is disabled while the countdown runs, until
            // reCountButtonOk enables it.
            mGetVerifyCodeBtn.setEnabled(false);
            mCountDownTimer = new CountDownTimer(requesTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mGetVerifyCodeBtn != null) {
                        mGetVerifyCodeBtn.setText((int) (millisUntilFinished / 1000) + mContext.getResources().getString(
                                ResourceUtils.getStringId(mContext, "dod_verifycode_countdown")));
                        mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                    }
                    // Each tick also rechecks the manager's own remaining time, so the button is
                    // restored early once that reports 0 or less.
                    int time = DodUserManager.getInstance().getRequestVerifyCodeTime();
                    if (time <= 0) {
                        reCountButtonOk();
                    }
                }

                @Override
                public void onFinish() {
                    reCountButtonOk();
                }
            };
            mCountDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackLayout) {
            // Back closes the shared verification-page fragment and replaces this screen with the
            // account center.
            DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(), this.getFragmentManager());
            DodSdkUtils.removeToFragment(this, DodAccountCenterFragment.newInstance(),
                    getFragmentManager(), DodAccountCenterFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }  else if (v == mGetVerifyCodeBtn) {
            String bindPhone = DodUserManager.getInstance().getBindPhone();
            // A code is requested only when both the currently bound number and the typed new
            // number pass isPhoneNumberValid; if either fails, the same invalid-number toast is
            // shown.
            if (bindPhone.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(bindPhone)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
                return;
            }
            String mobile = mPhoneEdit.getText().toString();
            if (!DodSdkUtils.isPhoneNumberValid(mobile)) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
                return;
            }
            // The typed number, once valid, is stored as the new bind target before the SMS
            // request so that later steps can read it.
            DodUserManager.getInstance().setNewBindMobileNum(mobile);
            // The tag is the same string that DodMobileCodeFragment.toFragment compares to return
            // to this screen.
            DodUserManager.getInstance().oldMobileSendSms(mobile, "DodMobileChangeFragment");
            // The dialog is shown after the request call; nothing in this class dismisses it.
            DodSdkUtils.showProgressDialog(this, false);
        } else if (v == mLoginBtn) {
            String codeStr = mVerifyCodeEdit.getText().toString();
            String bindPhone = DodUserManager.getInstance().getBindPhone();
            // Submit needs a valid bound number and exactly 6 code characters; the typed new
            // number is not checked again here, only when the code is requested.
            if (bindPhone.length() <= 0 || !DodSdkUtils.isPhoneNumberValid(bindPhone) || codeStr.length() != 6) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
                return;
            }
            String mobile = mPhoneEdit.getText().toString();
            // The third argument is the bound phone number, the old one being replaced.
            String oldPhone = DodUserManager.getInstance().getBindPhone();
            DodUserManager.getInstance().oldMobileChangeToNewMobile(mobile, codeStr, oldPhone);
            DodSdkUtils.showProgressDialog(this, false);
        } else if (v == mMeetProblemsBtn) {
            // 打点上报
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_view_click_kefuBtn");

            // qiyu_Kefu_enable equal to 1 selects QiYuConfig; any other value starts
            // DodCustomerActivity in a new task.
            if (DodCoreConfig.qiyu_Kefu_enable == 1) {
                DodUserManager.getInstance().QiYuConfig();
            } else {
                Intent keFuIntent = new Intent(mContext, DodCustomerActivity.class);
                keFuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(keFuIntent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops ticks from updating a button whose view has been torn down.
        reCountButtonOk();
    }

    private void reCountButtonOk() {
        // Before init has bound the button, there is nothing to reset.
        if (mGetVerifyCodeBtn == null) return;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mGetVerifyCodeBtn.setEnabled(true);
        mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
        mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
    }
}
