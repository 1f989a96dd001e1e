/*
 * Lets a logged-in user confirm the bound phone number with an SMS code before unbinding it, and
 * shows the current account in a locked field. onCreateView inflates the layout, wires the views
 * in init and resets the code button. A later setData(true) starts a countdown that reads the
 * remaining wait from DodUserManager, so it has to run after the view exists. Clicks send the SMS,
 * submit the six-character code through DodUserManager, return to the account center or open
 * customer service. The countdown is cancelled when the view is torn down.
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

public class DodMobileUnbindFragment extends DodLoginBaseFragment {

    private static final String TAG = "DodSDK";
    private CountDownTimer mCountDownTimer;
    private ImageView mMobileView;
    private TextView mPhoneEdit;
    private EditText mVerifyCodeEdit;
    private TextView mGetVerifyCodeBtn;
    private Button mLoginBtn;
    private TextView mRealid;
    private View mMeetProblemsBtn;
    private View mBackLayout;
    private boolean IsCountDownTime;
    /**
     * Shared instance handed out by newInstance. This file never clears it, so the same object and
     * its fields are reused on every visit.
     */
    private static DodMobileUnbindFragment dodMobileUnbindFragment = null;
    private boolean mIsUnBindMobile = false;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static DodMobileUnbindFragment newInstance() {

        if (dodMobileUnbindFragment == null) {
            dodMobileUnbindFragment = new DodMobileUnbindFragment();
        }
        return dodMobileUnbindFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment across configuration changes, which also keeps its countdown fields.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from a container are applied.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext,"dod_unbind_mobile_layout"),null);
        init();
        // Starts with the code button enabled and any leftover timer cancelled; a countdown begins
        // only when setData(true) is called afterwards.
        reCountButtonOk();
        return mView;
    }

    public void init() {
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mBackLayout = mView.findViewById(ResourceUtils.getId(mContext,"dod_close_btn"));
        mBackLayout.setOnClickListener(this);

        mPhoneEdit = mView.findViewById(ResourceUtils.getId(mContext,"dod_mobile_edt"));
        mPhoneEdit.setFocusableInTouchMode(false);//锁住焦点
        mPhoneEdit.setCompoundDrawables(null,null,null,null);//去除左右图标
        mVerifyCodeEdit = mView.findViewById(ResourceUtils.getId(mContext,"dod_code_edt"));
        // Enables the confirm button and gives it the red background only when the code is exactly
        // six characters. For example, "12345" leaves it grey and disabled, while "123456" enables
        // it.
        mVerifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()==6){
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }else{
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                    mLoginBtn.setEnabled(false);
                }
            }
        });
        mGetVerifyCodeBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_mobile_get_verify_code_tv"));
        mGetVerifyCodeBtn.setOnClickListener(this);
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_btn"));
        mLoginBtn.setOnClickListener(this);
        // Disabled until the watcher sees a six-character code.
        mLoginBtn.setEnabled(false);
        mVerifyCodeEdit.setSaveEnabled(false);
        // Focus goes to the code field because the phone field above cannot take it.
        mVerifyCodeEdit.requestFocus();

        // The label shows a fixed prefix followed by the login account, not the bound phone that
        // the SMS is sent to.
        String accountText = "当前手机号: " + DodUserManager.getInstance().getLoginAccount();
        mPhoneEdit.setText(accountText);
        initView();
    }
    private void initView() {


        if(!DodCoreConfig.isShowKeFuView()){
            // INVISIBLE keeps the button's space in the layout, so the rest of the screen does not
            // shift.
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the flag and starts the countdown when it is true. mGetVerifyCodeBtn must already be
     * set; otherwise the resulting exception is caught and only printed.
     */
    public void setData(boolean isCountDown){
        this.IsCountDownTime = isCountDown;
        if (isCountDown){
            createCountDownTimer();
        }
    }

    private void createCountDownTimer(){
        try{
            // Remaining wait in seconds, kept by DodUserManager. It is multiplied by 1000 for the
            // timer, so 60 gives a 60000 ms countdown that ticks each second.
            int time = DodUserManager.getInstance().getRequestVerifyCodeTime();
            if (time <= 0){
                mGetVerifyCodeBtn.setEnabled(true);
                mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext,"dod_get_verify_code"));
                mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"red_FF6F86")));
                mCountDownTimer = null;
            }
            // The button stays disabled while counting, so a second SMS cannot be requested.
            mGetVerifyCodeBtn.setEnabled(false);
            mCountDownTimer = new CountDownTimer(time * 1000,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mGetVerifyCodeBtn!=null){
                        // Shows the whole seconds left followed by the countdown text; for
                        // example, 45000 ms left shows 45.
                        mGetVerifyCodeBtn.setText(millisUntilFinished/1000 + mContext.getResources().getString(ResourceUtils.getStringId(mContext,"dod_verifycode_countdown")));
                        mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"red_FF6F86")));
                    }

                    // Rechecks the manager's own count on each tick and ends early once it reaches
                    // zero, so the button follows the manager and not only the local timer.
                    int time = DodUserManager.getInstance().getRequestVerifyCodeTime();
                    if (time <= 0){
                        reCountButtonOk();
                    }
                }

                @Override
                public void onFinish() {
                    reCountButtonOk();
                }
            }.start();
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackLayout){
            // Also closes the shared code fragment before swapping this screen for the account
            // center in rl_login_root.
            DodSdkUtils.closeFragment(DodMobileCodeFragment.newInstance(),getFragmentManager());
            DodSdkUtils.removeToFragment(this,DodAccountCenterFragment.newInstance(),getFragmentManager(),DodAccountCenterFragment.class.getName(),ResourceUtils.getId(mContext, "rl_login_root"));
        }else if (view == mGetVerifyCodeBtn){
            String bingMobile = DodUserManager.getInstance().getBindPhone();
            // The SMS goes to the bound phone held by DodUserManager, not to the displayed text.
            // It is sent only when that number is non-empty and passes the phone check, and the
            // string naming this class is passed as the second argument.
            if (bingMobile.length()>0&&DodSdkUtils.isPhoneNumberValid(bingMobile)){
                DodUserManager.getInstance().oldMobileSendSms(bingMobile,"DodMobileUnbindFragment");
                DodSdkUtils.showProgressDialog(this, false);
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_mobile_phone_num_invalid"));
            }
        }else if (view == mLoginBtn){
            String verifycode = mVerifyCodeEdit.getText().toString();
            String bingMobile = DodUserManager.getInstance().getBindPhone();
            // Re-validates at click time: the bound phone must be present and valid, and the code
            // must be exactly six characters, the same rule the watcher uses.
            if (bingMobile.length()>0&&DodSdkUtils.isPhoneNumberValid(bingMobile)&&verifycode.length()==6){
                DodUserManager.getInstance().oldBindMobileVerifyCode(bingMobile,verifycode);
                DodSdkUtils.showProgressDialog(this, false);
            }else{
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_login_mobile_verify_desc"));
            }
        } else if (view == mMeetProblemsBtn){

            // Reports the click before choosing the support channel.
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_realName_view_click_kefuBtn");
            // A value of 1 uses QiYuConfig; any other value starts DodCustomerActivity in a new
            // task.
            if (DodCoreConfig.qiyu_Kefu_enable==1){
                DodUserManager.getInstance().QiYuConfig();
            }
            else{
                Intent intent = new Intent(mContext,DodCustomerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer so its ticks stop updating a view that has been destroyed.
        reCountButtonOk();
    }

    /**
     * Cancels any timer and returns the code button to its enabled state with its default text. It
     * does nothing while the button has not been looked up yet.
     */
    private void reCountButtonOk(){
        if (mGetVerifyCodeBtn!=null){
            if (mCountDownTimer!=null)
                mCountDownTimer.cancel();
            mGetVerifyCodeBtn.setEnabled(true);
            mGetVerifyCodeBtn.setText(ResourceUtils.getStringId(mContext,"dod_get_verify_code"));
            mGetVerifyCodeBtn.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId(mContext,"red_FF6F86")));
        }
    }

}
