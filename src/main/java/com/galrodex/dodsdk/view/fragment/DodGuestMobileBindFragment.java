/*
 * Screen that lets a guest account bind a mobile number: the user types an 11-digit number,
 * requests an SMS code, enters the 6-digit code and confirms, and each request goes to the
 * DodUserManager singleton. Two text watchers keep the confirm button's background and enabled
 * state in step with both fields. A CountDownTimer started through setData shows the seconds left
 * before another code may be requested, and reCountButtonOk restores the button. The agreement
 * checkbox must be ticked before either request, and the class-wide isAccountCenterPush flag
 * decides where closing leads.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

/**
 * 游客升级为手机验证码的fragment
 */

public class DodGuestMobileBindFragment extends DodLoginBaseFragment {

    private  static final String TAG = "DodSDK";
    private  View mMeetProblemsBtn;
    //关闭按钮
    private View mCloseView;
    //手机号码输入框
    private EditText mPhoneEdit;
    //验证码输入框
    private EditText mVerifyCodeEdit;
    //提示手机长度错误
    private  TextView mIphone_length_error;
    //获取验证码按钮
    private TextView mGetVerifyCodeBtn;

    //勾选框
    private CheckBox mAgreementCheckBox;
    //用户协议
    private TextView mAgreementXieYiTv;
    //隐私政策
    private TextView mAgreementYinSiTv;
    //登录按钮
    private Button mLoginBtn;
    //验证码计时器
    private CountDownTimer mCountDownTimer;

    private boolean IsCountDownTime;

    /**
     * One shared instance serves every caller of newInstance, so fields set on it carry over
     * between showings.
     */
    private static DodGuestMobileBindFragment dodGuestMobileBindFragment;

    /**
     * The close branch of onClick reads this flag to choose between opening the account centre and
     * finishing the guest login.
     */
    public void setAccountCenterPush(boolean accountCenterPush) {
        this.isAccountCenterPush = accountCenterPush;
    }
    public boolean getAccountCenterPush() {
        return this.isAccountCenterPush ;
    }

    /**
     * Static, so the value set through the instance setter is shared class-wide; onDestroy clears
     * it.
     */
    private static boolean isAccountCenterPush = false;

    private static boolean mShowClose= false ;
    public  void setShowClose(boolean showClose) {
        this.mShowClose = showClose ;
    }
    /**
     * Lazily creates the cached fragment and returns it on later calls. Nothing in this class
     * clears the cache, so the same object, with its fields and timer, is reused each time it is
     * shown.
     */
    public static DodGuestMobileBindFragment newInstance(){
        if(dodGuestMobileBindFragment==null) {
            dodGuestMobileBindFragment = new DodGuestMobileBindFragment() ;
        }
        return dodGuestMobileBindFragment ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the fragment object and its fields survive
        // activity recreation while its view is rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is looked up by name at run time through ResourceUtils and inflated without a
        // parent.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext,"dod_account_guest_update_layout"),null);

        init();
        // Puts the code button back to its idle state and cancels any timer the retained fragment
        // still holds from an earlier view.
        reCountButtonOk();
        return mView;
    }

    /**
     * Binds each view by resource name and routes its clicks to onClick. mLoginBtn is assigned
     * further down, which works because the watchers fire only on edits made after init returns.
     */
    private void init() {

        mMeetProblemsBtn  = mView.findViewById(ResourceUtils.getId(mContext,"dod_meet_problems")) ;
        mMeetProblemsBtn.setOnClickListener(this);

        mCloseView = mView.findViewById(ResourceUtils.getId(mContext,"dod_close_btn"));
        mCloseView.setOnClickListener(this);

        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext,"dod_mobile_edt"));
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext,"dod_code_edt"));
        mIphone_length_error = mView.findViewById(ResourceUtils.getId(mContext,"dod_mobile_length_error"));
        mPhoneEdit.addTextChangedListener(new TextWatcher() {//监听输入的手机号码
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Runs before the edit is applied, so it sees the old text: if both fields held
                // text, the red background is set, and afterTextChanged may switch it back.
                if (!TextUtils.isEmpty(mPhoneEdit.getText())
                        && !TextUtils.isEmpty(mVerifyCodeEdit.getText())) {
                    mLoginBtn.setBackground(mContext.getDrawable(
                            ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than 11 shows the error label, including an empty field; for
                // example, 10 digits shows it and 11 hides it. INVISIBLE keeps the label's space,
                // so the layout does not shift.
                if ( mPhoneEdit.getText().length()  !=11){
                    mIphone_length_error.setVisibility(View.VISIBLE);
                }else {
                    mIphone_length_error.setVisibility(View.INVISIBLE);
                }

                // Restores the default background when the phone field is empty or the code is not
                // exactly six characters. Only the look changes here, not the enabled state.
                if(TextUtils.isEmpty(mPhoneEdit.getText())|| mVerifyCodeEdit.getText().toString().length()!=6){
                    mLoginBtn.setBackground(mContext.getDrawable(
                            ResourceUtils.getDrawableId(mContext, "dod_sdk_login_btn_background")));
                }
            }
        });

        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The red background needs only a non-empty phone field and a six-character code;
                // the phone length is not checked here.
                if (!TextUtils.isEmpty(mPhoneEdit.getText())
                        && mVerifyCodeEdit.getText().toString().length() == 6) {
                    mLoginBtn.setBackground(mContext.getDrawable(
                            ResourceUtils.getDrawableId(mContext, "dod_sdk_btn_red_bg")));
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

                // The enabled state depends only on the code length, so six characters enable the
                // button even with an empty phone field, which onClick then rejects with the
                // phone-length toast.
                if (s.toString().length() ==6) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackground(mContext.getDrawable(
                            ResourceUtils.getDrawableId(mContext, "dod_sdk_login_btn_background")));
                }
            }
        });

        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_mobile_get_verify_code_tv"));
        mGetVerifyCodeBtn.setOnClickListener(this);

        mAgreementCheckBox = mView.findViewById(ResourceUtils.getId(mContext,"dod_agreement_check_box"));
        mAgreementCheckBox.setOnClickListener(this);
        mAgreementXieYiTv = mView.findViewById(ResourceUtils.getId(mContext,"xieyi_tv"));
        mAgreementXieYiTv.setOnClickListener(this);
        mAgreementYinSiTv = mView.findViewById(ResourceUtils.getId(mContext,"yinsi_tv"));
        mAgreementYinSiTv.setOnClickListener(this);

        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_btn"));
        mLoginBtn.setOnClickListener(this);

        mLoginBtn.setEnabled(false);

        // With state saving off, Android does not restore old field text when the view is
        // recreated, so the fields start empty.
        mPhoneEdit.setSaveEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);

        mPhoneEdit.requestFocus();

        initView();
    }

    private void initView(){
        /*
        是否显示客服入口
         */
        if (!DodCoreConfig.isShowKeFuView()){
            // INVISIBLE rather than GONE keeps the entry's space in the layout.
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The checkbox is reloaded from DodUserManager each time the fragment is shown again,
            // so a value stored elsewhere is reflected here.
            mAgreementCheckBox.setChecked(DodUserManager.getInstance().getagreeValue());
        }
    }

    /**
     * Builds the resend countdown from the seconds DodUserManager reports as remaining before
     * another code may be requested.
     */
    private void createCountDownTimer() {
        int requestVerifyCodeTime = DodUserManager.getInstance().getRequestVerifyCodeTime();
        if (requestVerifyCodeTime <= 0) {
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            //获取验证码文字颜色
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
            mCountDownTimer = null;
        }
        mGetVerifyCodeBtn.setEnabled(false);
        // Seconds are turned into milliseconds with one tick per second. For example, 60 gives a
        // 60000 ms timer, and onFinish restores the button when it runs out.
        mCountDownTimer = new CountDownTimer(requestVerifyCodeTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (mGetVerifyCodeBtn != null) {
                    // The text is the whole seconds left followed by the countdown string; for
                    // example, 42500 ms left shows 42.
                    mGetVerifyCodeBtn.setText((int) (millisUntilFinished / 1000) + mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_verifycode_countdown")));

                    //获取验证码文字颜色
                    mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
                }
                // The remaining time is re-read on every tick, so if DodUserManager drops it to
                // zero or below, the countdown stops early and the button is restored.
                if (DodUserManager.getInstance().getRequestVerifyCodeTime() <=0) {
                    reCountButtonOk();
                }
            }

            @Override
            public void onFinish() {
                reCountButtonOk();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click before the view comparisons below choose a branch.
        super.onClick(v);

        if (v == mGetVerifyCodeBtn) {//获取验证码

            // The click is reported before the agreement check, so it is counted even when the
            // request is then refused.
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_reg_verify_code_click");
            if (!mAgreementCheckBox.isChecked()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                return;
            }
            String phoneNum = mPhoneEdit.getText().toString();
            if (phoneNum.length() > 0 && DodSdkUtils.isPhoneNumberValid(phoneNum)) {
                // The number is stored in DodUserManager before the SMS request. This branch does
                // not start the countdown; only setData does.
                DodUserManager.getInstance().setLoginPhoneNum(phoneNum);
                DodUserManager.getInstance().bindMobileSendSms(phoneNum, "DodGuestMobileBindFragment");
                DodSdkUtils.hideProgressDialog(this);
            } else {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_phone_num_invalid"));
                return;
            }

        } else if (v == mLoginBtn) {//确认登录
            if (!mAgreementCheckBox.isChecked()) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_dameng_xieyi_text_tips"));
                return;
            }

            String verifyCode = mVerifyCodeEdit.getText().toString();
            String phone = mPhoneEdit.getText().toString();
            // A valid number with a six-character code sends the bind request and shows a progress
            // dialog. Otherwise the phone is checked first, so a bad number and a bad code
            // together report only the phone error.
            if (phone.length() > 0 && DodSdkUtils.isPhoneNumberValid(phone) && verifyCode.length() == 6) {
                DodUserManager.getInstance().bindMobileVerifyCode(phone, verifyCode);
                DodSdkUtils.showProgressDialog(this, false);
            } else if ((phone.length() != 11 || !DodSdkUtils.isPhoneNumberValid(phone))) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_mobile_iphone_length_error"));
                return;
            } else if (verifyCode.length() == 0) {
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext, "dod_login_mobile_verify_desc"));
                return;
            }
        } else if (v == mCloseView){

            // Closes the cached mobile-code fragment as well as this one before choosing the next
            // screen.
            DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(), getFragmentManager());
            DodSdkLogger.e(TAG, "hasTime :" + DodUserManager.getInstance().hasOnlineTime());
            DodSdkUtils.closeFragment(this, getFragmentManager());

            //帐号中心
            if (isAccountCenterPush) {
                // Opened from the account centre, so the account centre fragment is shown in the
                // rl_login_root container.
                DodSdkUtils.removeToFragment(this,DodAccountCenterFragment.newInstance(),getFragmentManager(),DodAccountCenterFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
            }else {
                // Otherwise the guest login is completed: the registration report is sent, the
                // login callback receives the current user and custom parameters, and the screen
                // finishes.
                DodUserManager.getInstance().xhRegReport();
                DodUserManager.getInstance().getLoginCallback().onLoginSuccess(DodUserManager.getInstance().getDodUser(),DodUserManager.getInstance().getLoginCustomParams());
                DodSDKUser.setSetTime(false);
                finish();
            }
        } else if(v == mAgreementCheckBox) {
            // Stores the new checkbox state, which onHiddenChanged reads back when this screen is
            // shown again.
            DodUserManager.getInstance().setagreeXie(mAgreementCheckBox.isChecked());
        } else if (v == mAgreementXieYiTv) {//跳转到用户协议
            // Both agreement links open the shared DodXieyiFragment set up for the guest-upgrade
            // flow; they differ only in the XieYiType passed.
            DodXieyiFragment xieyiFragment = DodXieyiFragment.newInstance();
            xieyiFragment.setAccountCenterPush(false);
            xieyiFragment.SetPushType(DodXieyiFragment.PushType.guestUpGradePushType);
            xieyiFragment.SetShowType(DodXieyiFragment.XieYiType.yongHuXieYiType);
            DodSdkUtils.showFragment(xieyiFragment,getFragmentManager(),DodXieyiFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
        }else if (v == mAgreementYinSiTv) { //跳转到隐私政策
            DodXieyiFragment xieyiFragment = DodXieyiFragment.newInstance();
            xieyiFragment.setAccountCenterPush(false);
            xieyiFragment.SetPushType(DodXieyiFragment.PushType.guestUpGradePushType);
            xieyiFragment.SetShowType(DodXieyiFragment.XieYiType.yinsiZhengCeType);
            DodSdkUtils.showFragment(xieyiFragment,getFragmentManager(),DodXieyiFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
        } else if (v == mMeetProblemsBtn){

            // A value of 1 hands support to DodUserManager.QiYuConfig, and any other value starts
            // DodCustomerActivity. FLAG_ACTIVITY_NEW_TASK lets that start work even if mContext is
            // not an Activity.
            if (DodCoreConfig.qiyu_Kefu_enable==1) {
                DodUserManager.getInstance().QiYuConfig();
            } else {
                Intent intent = new Intent(mContext, DodCustomerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled with the view, while the retained fragment itself lives on.
        super.onDestroyView();
        //清除计时
        reCountButtonOk();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the class-wide flag, so a later showing is outside the account-centre flow unless
        // the flag is set again.
        isAccountCenterPush = false;
    }

    /**
     * Cancels any running timer and gives the code button back its enabled state, default text and
     * colour. It does nothing before init has bound the button.
     */
    private void reCountButtonOk() {

        if (mGetVerifyCodeBtn != null) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext, "dod_get_verify_code"));
            //获取验证码文字颜色
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext, "red_FF6F86")));
        }
    }
    /**
     * Entry point for the countdown: true builds and starts a new timer, and false leaves any
     * running one alone. It must be called after onCreateView, because createCountDownTimer uses
     * mGetVerifyCodeBtn without a null check.
     */
    public void setData(boolean isCountDownTime) {
        this.IsCountDownTime = isCountDownTime;
        if(isCountDownTime == true) {
            createCountDownTimer() ;
        }

    }
}
