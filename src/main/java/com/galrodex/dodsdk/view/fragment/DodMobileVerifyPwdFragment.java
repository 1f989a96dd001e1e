/*
 * Phone-number and password login screen, with links to registration, password reset and customer
 * service, plus a back path that depends on the user's state. The single shared instance loads
 * phone entries in onCreate. init then prefills the fields from mOldStr or the first saved entry
 * and attaches watchers that track phoneValid and pwdLengthOk. A login click validates both
 * fields, stores the number in DodUserManager and calls mobileVerifyPwd with the password. When
 * the hidden fragment is shown again, the entries are reloaded and mOldStr is put back into the
 * account field.
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

public class DodMobileVerifyPwdFragment extends DodLoginBaseFragment {

    private static final String TAG = "DodSDK";
    /**
     * One shared instance: newInstance() returns the same object until it is destroyed, so mOldStr
     * and the flags persist across visits.
     */
    private static DodMobileVerifyPwdFragment dodMobileVerifyPwdFragment = null;
    private EditText mAccountEdt;
    private EditText mPwdEdit;
    private TextView mLoginBtn;
    private TextView mRegisterBtn;
    private TextView mForgetPwdBtn;
    private View mBackBtn;
    private View mMeetProblemsBtn;
    /**
     * Static, so the value written by setAccountCenterPush is shared by every instance and not
     * held per object.
     */
    private static boolean isAccountCenterPush;
    /**
     * Public so other code can set the number that init and onHiddenChanged place in the account
     * field. When non-empty, it takes priority over the saved entries.
     */
    public String mOldStr;
    /**
     * phoneValid tracks a valid phone number and pwdLengthOk a password of at least 6 characters;
     * the login button is enabled only when both hold.
     */
    private boolean phoneValid = true;
    private boolean pwdLengthOk = false;
    private RelativeLayout mBackrl;
    /**
     * Fixed per instance in the constructor; onCreateView assigns the same string to the inherited
     * KEY.
     */
    private final String key;

    public DodMobileVerifyPwdFragment() {
        key = "MobileVerfyPassword_Login";
    }

    public static DodMobileVerifyPwdFragment newInstance() {

        if (dodMobileVerifyPwdFragment == null) {
            dodMobileVerifyPwdFragment = new DodMobileVerifyPwdFragment();
        }
        return dodMobileVerifyPwdFragment;
    }


    public void setAccountCenterPush(boolean isAccountPush){
        isAccountCenterPush= isAccountPush;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Runs before onCreateView, so whatever it prepares is in place when init reads
        // mAccount_pwd.
        initAutoCompleteAccounts(TYPE_AUTO_PHONE);

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; hiding it leaves the fields as they are.
        if (!hidden){
            initAutoCompleteAccounts(TYPE_AUTO_PHONE);
            if (mAccountEdt!=null){
                if (mOldStr!=null){
                    mAccountEdt.setText(mOldStr);
                    // Puts the cursor at the end of the restored number so typing continues after
                    // it.
                    mAccountEdt.setSelection(mOldStr.length());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on every view creation, before init reads the saved entries.
        KEY = "MobileVerfyPassword_Login";
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext,"dod_mobile_login_verify_password_layout"),null);
        init();
        return mView;
    }

    private void init() {
        mMeetProblemsBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_meet_problems"));
        mMeetProblemsBtn.setOnClickListener(this);
        mBackBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_back_btn"));
        mBackBtn.setOnClickListener(this);
        mAccountEdt = mView.findViewById(ResourceUtils.getId(mContext,"dod_account_edt"));
        mPwdEdit = mView.findViewById(ResourceUtils.getId(mContext,"dod_password_edt"));
        // Masks the password as it is typed.
        mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        mLoginBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_account_login_tv"));
        // With state saving off, the system does not restore old field text over the values that
        // init sets.
        mAccountEdt.setSaveEnabled(false);
        mPwdEdit.setSaveEnabled(false);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_login_register_tv"));
        mRegisterBtn.setOnClickListener(this);
        mForgetPwdBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_forget_password_tv"));
        mForgetPwdBtn.setOnClickListener(this);

        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Turns the button red as soon as the password is non-empty; afterTextChanged
                // repeats this and also handles the empty case.
                if (!TextUtils.isEmpty(mPwdEdit.getText().toString())){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Six or more characters counts as long enough: "abc12" gives false, "abc123"
                // gives true.
                pwdLengthOk= str.length()>=6;
                if (!TextUtils.isEmpty(s.toString())){
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_btn_red_bg")));
                }else{
                    mLoginBtn.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext,"dod_sdk_login_btn_background")));
                }

            }
        });
        mAccountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each change to the account text recomputes phoneValid. When it and pwdLengthOk
                // both hold, the button is enabled and the number is passed to DodUserManager
                // straight away.
                phoneValid = DodSdkUtils.isPhoneNumberValid(s.toString());
                if (phoneValid&&pwdLengthOk){
                    mLoginBtn.setEnabled(true);
                    DodUserManager.getInstance().setLoginPhoneNum(s.toString());
                }
            }
        });

        if (mAccount_pwd != null && mAccount_pwd.size() > 0){
            // Saved entries hold the account; older ones also a password after the separator
            // U+2763. Only the first entry is used.
            String[] accountPwd = mAccount_pwd.get(0).split(mFenge);
            if (accountPwd.length > 1) {
                // The password is filled before the account, so when setting the account text
                // fires its watcher, pwdLengthOk already reflects the saved password. For example,
                // an entry that splits into "A" and "pass12" fills the password with "pass12" and
                // the account with "A".
                mPwdEdit.setText(accountPwd[1]);
            }
            // A non-empty mOldStr wins over the saved account, but the saved password is still
            // used.
            if (mOldStr != null&&!mOldStr.isEmpty()){
                mAccountEdt.setText(mOldStr);
                mAccountEdt.setSelection(mOldStr.length());
            } else if (accountPwd.length > 0) {
                mAccountEdt.setText(accountPwd[0]);
                mAccountEdt.setSelection(accountPwd[0].length());
            }
        }else{
            if (mOldStr != null&&!mOldStr.isEmpty()){
                mAccountEdt.setText(mOldStr);
                mAccountEdt.setSelection(mOldStr.length());
            }
        }

        mAccountEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
        initView();
    }

    private void initView() {
        if(!DodCoreConfig.isShowKeFuView()){
            mMeetProblemsBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mBackBtn){
            // Read before the branches but used only when online time remains.
            String bingMobile = DodUserManager.getInstance().getBindPhone();
            // Without online time, the user is sent to a new DodFcmFullOnlineTimeFragment. With no
            // bound phone, this screen is replaced by the phone login screen; otherwise it returns
            // to the account center.
            if (!DodUserManager.getInstance().hasOnlineTime()){
                DodSdkUtils.removeToFragment(this, new DodFcmFullOnlineTimeFragment(), getFragmentManager(), DodFcmFullOnlineTimeFragment.class.getName(), ResourceUtils.getId(mContext,"rl_login_root"));
            } else if (TextUtils.isEmpty(bingMobile)){
                DodSdkUtils.replaceToFragment(this,DodMobileLoginFragment.newInstance(),getFragmentManager(),DodMobileLoginFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
            }else {
                DodSdkUtils.removeToFragment(this,DodAccountCenterFragment.newInstance(),getFragmentManager(),DodAccountCenterFragment.class.getName(),ResourceUtils.getId(mContext, "rl_login_root"));
            }
        }else if (view == mLoginBtn){
            String mobilePhone = mAccountEdt.getText().toString();
            // An empty or invalid number stops with a toast before the password is looked at.
            if (mobilePhone.length() == 0 || !DodSdkUtils.isPhoneNumberValid(mobilePhone)){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"dod_mobile_phone_num_invalid"));
                return;
            }
            String pwd = mPwdEdit.getText().toString();
            // Any non-empty password is submitted; its length is not checked on click.
            if (pwd.length() == 0){
                ToastUtil.getInstance(mContext).showToast(ResourceUtils.getStringId(mContext,"invalid_pwd_empty"));
                return;
            }
            // mobileVerifyPwd receives only the password, so the number is handed to
            // DodUserManager first.
            DodUserManager.getInstance().setLoginPhoneNum(mAccountEdt.getText().toString());
            DodUserManager.getInstance().mobileVerifyPwd(pwd,false);
            DodSdkUtils.showProgressDialog(this, false);
        }
        else if (view == mForgetPwdBtn) {
            DodMobileReSetPasswordFragment dodMobileReSetPasswordFragment = DodMobileReSetPasswordFragment.newInstance();
            // The shared reset instance gets accountCenterPush false and loginAccountPush true
            // before the transaction, so both values are set when it is shown.
            dodMobileReSetPasswordFragment.setAccountCenterPush(false);
            dodMobileReSetPasswordFragment.setLoginAccountPush(true);
            DodSdkUtils.removeToFragment(this,dodMobileReSetPasswordFragment,getFragmentManager(),DodMobileReSetPasswordFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
        }
        else if (view == mRegisterBtn){
            // Reports the click, then shows the shared register fragment in rl_login_root.
            DodUserManager.getInstance().shushuDataReport("dod_event_sdk_reg_click");
            DodSdkUtils.showFragment(DodMobileRegisterFragment.newInstance(),getFragmentManager(),DodMobileRegisterFragment.class.getName(),ResourceUtils.getId(mContext,"rl_login_root"));
        }else if (view == mMeetProblemsBtn){
            // A value of 1 uses QiYuConfig; anything else starts DodCustomerActivity in a new
            // task. No event is reported first.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the shared instance is let go with its screen, so it holds no destroyed activity
        if (dodMobileVerifyPwdFragment == this) {
            dodMobileVerifyPwdFragment = null;
        }
    }

}
