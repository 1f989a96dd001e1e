/*
 * Shows the account center screen and sends each tapped row to another screen or to a
 * DodUserManager action. onCreateView inflates the layout, and init looks up each row by resource
 * name and registers this fragment as its click listener. updateView sets the version text and the
 * phone-related rows from DodUserManager and DodCoreConfig. It runs again whenever the fragment is
 * shown after being hidden or receives onUpdate, so the rows follow login and binding changes.
 * onClick matches the clicked view against each stored row and either calls the manager directly
 * or swaps this screen for another fragment in the rl_login_root container, most of them marked
 * with setAccountCenterPush(true).
 */
package com.galrodex.dodsdk.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;

public class DodAccountCenterFragment extends DodLoginBaseFragment {
    /**
     * Single shared instance handed out by newInstance; it is created on the first request and
     * kept in this static field, so later calls return the same fragment object.
     */
    private static DodAccountCenterFragment dodAccountCenterFragment;
    private static final String TAG = "DodSDK";

    private View mCloseBtn;
    private RelativeLayout mResetPwdBtn;
    private RelativeLayout mContactServiceBtn;
    private RelativeLayout mRealNameBtn;
    private RelativeLayout mPrivacyBtn;
    private RelativeLayout mUserAgreementBtn;
    private RelativeLayout mSwitchAccountBtn;
    private RelativeLayout mUpdateAccountBtn;
    private TextView mPhoneTv;
    private TextView mVersion;
    private View mUpdateAccountIcon;
    private RelativeLayout mAccountSecurityBtn;
    private TextView mUpdateAccountTv;
    private String title;

    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call, including the call from the one-click login back branch in
     * DodAccountLoginFragment.
     */
    public static DodAccountCenterFragment newInstance() {
        if (dodAccountCenterFragment == null) {
            dodAccountCenterFragment = new DodAccountCenterFragment();
        }
        return dodAccountCenterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment object across activity recreation such as a rotation, in line
        // with the shared instance held in the static field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes are not applied; the
        // view goes into the base-class field mView, which init reads.
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "dod_account_center_layout"), null);
        init();
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the change to visible triggers a refresh, so a screen hidden while the user logged
        // in, logged out or bound a phone shows current data when it comes back.
        if (!hidden) {
            updateView();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onUpdate(String ErrorTip) {
        // The error text is ignored; any update just redraws the rows from the current manager
        // state.
        updateView();
    }

    /**
     * Must run after mView is inflated, since every lookup reads it. It ends with updateView,
     * which needs mPhoneTv, mUpdateAccountBtn, mUpdateAccountIcon, mUpdateAccountTv, mVersion and
     * mContactServiceBtn to be found first.
     */
    private void init() {
        mCloseBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_close_btn"));
        mCloseBtn.setOnClickListener(this);
        mResetPwdBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_reset_pwd_rl"));
        mResetPwdBtn.setOnClickListener(this);
        mContactServiceBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_contact_service_rl"));
        mContactServiceBtn.setOnClickListener(this);
        mRealNameBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_real_name_rl"));
        mRealNameBtn.setOnClickListener(this);
        mPrivacyBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_privacy_rl"));
        mPrivacyBtn.setOnClickListener(this);
        mUserAgreementBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_user_agreement_rl"));
        mUserAgreementBtn.setOnClickListener(this);
        mSwitchAccountBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_switch_account_rl"));
        mSwitchAccountBtn.setOnClickListener(this);
        mPhoneTv = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_tv"));
        Log.e(TAG, "init: " + DodUserManager.getInstance().getLoginAccount());
        // The account text is set only here; later refreshes in updateView change its visibility
        // but not its text.
        mPhoneTv.setText(DodUserManager.getInstance().getLoginAccount());
        mUpdateAccountBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_update_account_rl"));
        mUpdateAccountIcon = mView.findViewById(ResourceUtils.getId(mContext, "dod_mobile_view"));
        mUpdateAccountTv = mView.findViewById(ResourceUtils.getId(mContext, "zhsj"));
        mUpdateAccountBtn.setOnClickListener(this);
        mAccountSecurityBtn = mView.findViewById(ResourceUtils.getId(mContext, "dod_acc_sec_rl"));
        mAccountSecurityBtn.setOnClickListener(this);
        mVersion = mView.findViewById(ResourceUtils.getId(mContext, "version"));
        updateView();
    }

    private void updateView() {
        // The label is built by prefixing V, so a Version of 3.2.0 shows as V3.2.0.
        mVersion.setText("V"+ DodCoreConfig.Version);
        String bindPhone = DodUserManager.getInstance().getBindPhone();
        DodSdkLogger.i(TAG, "bindPhone is :" + bindPhone);
        // getBindPhone is assumed to be non-null, since isEmpty is called on it directly. With no
        // phone and logged in, the bind entry is shown. With no phone and logged out, both the
        // number and the entry are hidden.
        if (bindPhone.isEmpty() && DodUserManager.getInstance().isLogined()) {
            mPhoneTv.setVisibility(View.INVISIBLE);
            mUpdateAccountBtn.setVisibility(View.VISIBLE);
        } else if (bindPhone.isEmpty() && !DodUserManager.getInstance().isLogined()) {
            mPhoneTv.setVisibility(View.INVISIBLE);
            mUpdateAccountBtn.setVisibility(View.INVISIBLE);
        } else {
            // A non-empty bound phone switches the update row's icon and text to the
            // change-binding resources, matching the case onClick handles by opening the unbind
            // screen.
            mPhoneTv.setVisibility(View.VISIBLE);
            mUpdateAccountIcon.setBackground(mContext.getDrawable(ResourceUtils.getDrawableId(mContext, "dod_change_mobile_bind_phone")));
            mUpdateAccountTv.setText(ResourceUtils.getStringId(mContext, "dod_change_bind_phone"));
        }
        // The customer service row is hidden only when KefuUrl is empty and qiyu_Kefu_enable is 0.
        // With qiyu_Kefu_enable at 1 it stays visible even if KefuUrl is empty.
        if (TextUtils.isEmpty(DodCoreConfig.KefuUrl) && DodCoreConfig.qiyu_Kefu_enable == 0) {
            mContactServiceBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The chain below then compares by reference with
        // the rows stored in init, so a view that is not among them does nothing here.
        super.onClick(v);
        if (v == mCloseBtn) {
            // Read before the fragment is closed, and the choice after the close depends on it.
            // With online time, the host is finished; without it, the full-online-time screen is
            // shown in rl_login_root.
            boolean hasOnlineTime = DodUserManager.getInstance().hasOnlineTime();
            DodSdkUtils.closeFragment(this, getFragmentManager());
            if (hasOnlineTime) {
                finish();
            } else {
                DodSdkUtils.hideToFragment(this, new DodFcmFullOnlineTimeFragment(), getFragmentManager()
                        , DodFcmFullOnlineTimeFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        } else if (mSwitchAccountBtn == v) {
            boolean hasLogin = DodUserManager.getInstance().isLogined();
            Log.d(TAG, "hasLogin: " + hasLogin);
            // A logged-in user gets a toast, is logged out, and the host is finished. A logged-out
            // user is sent to the phone login screen, marked as opened from the account center.
            if (hasLogin) {
                String logoutTip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                ToastUtil.getInstance(mContext).showLoginSuccessToast(logoutTip, Toast.LENGTH_LONG);
                DodUserManager.getInstance().logout();
                finish();
            } else {
                DodMobileLoginFragment dodMobileLoginFragment = DodMobileLoginFragment.newInstance();
                dodMobileLoginFragment.setAccountCenterPush(true);
                DodSdkUtils.removeToFragment(this, dodMobileLoginFragment, getFragmentManager(),
                        DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        } else if (mPrivacyBtn == v) {
            DodXieyiFragment dodXieYiFragment = DodXieyiFragment.newInstance();
            dodXieYiFragment.SetShowType(DodXieyiFragment.XieYiType.yinsiZhengCeType);
            dodXieYiFragment.setAccountCenterPush(true);
            DodSdkUtils.removeToFragment(this, dodXieYiFragment, getFragmentManager(), DodXieyiFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (mUserAgreementBtn == v) {
            DodXieyiFragment dodXieYiFragment = DodXieyiFragment.newInstance();
            dodXieYiFragment.setAccountCenterPush(true);
            dodXieYiFragment.SetShowType(DodXieyiFragment.XieYiType.yongHuXieYiType);
            DodSdkUtils.removeToFragment(this, dodXieYiFragment, getFragmentManager(), DodXieyiFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (mRealNameBtn == v) {
            // The state is stored in the inherited NppaRealNameState field. For example, state 2
            // with nppa_real_name 1 only calls GetRealNameState on the manager. State 2 with
            // nppa_real_name 0 opens the real-name screen with isRealName true, and state 0 opens
            // it with false.
            NppaRealNameState = DodUserManager.getInstance().getRealNameState();
            if (NppaRealNameState == 2 && DodCoreConfig.nppa_real_name == 1) {
                DodUserManager.getInstance().GetRealNameState();
            } else {
                DodAccountRealNameAgainFragment dodAccountRealNameAgainFragment = new DodAccountRealNameAgainFragment();
                dodAccountRealNameAgainFragment.setAccountCenterPush(true);
                if (NppaRealNameState == 2 || NppaRealNameState == 1) {
                    dodAccountRealNameAgainFragment.setIsRealName(true);
                } else {
                    dodAccountRealNameAgainFragment.setIsRealName(false);
                }
                DodSdkUtils.removeToFragment(this, dodAccountRealNameAgainFragment, getFragmentManager(),
                        DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
            }
        } else if (mResetPwdBtn == v) {
            DodMobileReSetPasswordFragment dodMobileReSetPassword = DodMobileReSetPasswordFragment.newInstance();
            dodMobileReSetPassword.setAccountCenterPush(true);
            DodSdkUtils.removeToFragment(this, dodMobileReSetPassword, getFragmentManager(),
                    DodMobileReSetPasswordFragment.class.getName(),
                    ResourceUtils.getId(mContext, "rl_login_root"));
        } else if (mContactServiceBtn == v) {
            Log.d(TAG, "qiyu_Kefu_enable: " + DodCoreConfig.qiyu_Kefu_enable);
            // With qiyu_Kefu_enable equal to 1, the manager's QiYuConfig handles the request; any
            // other value opens DodCustomerActivity.
            if (DodCoreConfig.qiyu_Kefu_enable == 1) {
                DodUserManager.getInstance().QiYuConfig();
            } else {
                Intent intent = new Intent(mContext, DodCustomerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
                // which Android requires for such contexts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

        } else if (mUpdateAccountBtn == v) {
            // Uses the same test as updateView: an empty bound phone opens the guest bind screen,
            // and a bound one opens the unbind screen.
            if (DodUserManager.getInstance().getBindPhone().isEmpty()) {
                DodGuestMobileBindFragment dodGuestMobileBind = DodGuestMobileBindFragment.newInstance();
                dodGuestMobileBind.setAccountCenterPush(true);
                DodSdkUtils.removeToFragment(this, dodGuestMobileBind, getFragmentManager(),
                        DodGuestMobileBindFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root"));
            } else {
                // The manager's unbind flag is cleared before the unbind screen opens. Unlike the
                // other targets, this screen is not marked with setAccountCenterPush.
                DodUserManager.getInstance().setIsUnBindMobile(false);
                DodMobileUnbindFragment dodMobileUnbindFragment = DodMobileUnbindFragment.newInstance();
                DodSdkUtils.removeToFragment(this, dodMobileUnbindFragment, getFragmentManager(),
                        DodMobileUnbindFragment.class.getName(),
                        ResourceUtils.getId(mContext, "rl_login_root"));
            }
        } else if (mAccountSecurityBtn == v) {
            // A new security fragment is created on each tap instead of reusing a shared instance.
            DodAccountSecurityFragment accountSecurityFragment = new DodAccountSecurityFragment();
            accountSecurityFragment.setAccountCenterPush(true);
            DodSdkUtils.removeToFragment(this, accountSecurityFragment, getFragmentManager(),
                    DodAccountSecurityFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
        }
    }

}
