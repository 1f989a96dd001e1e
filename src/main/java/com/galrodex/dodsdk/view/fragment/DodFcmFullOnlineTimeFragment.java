/*
 * Shows a blocking notice with two buttons when the user can't keep playing. updateView picks the
 * message from the user manager's online-time, real-name and login-time checks, plus the
 * DodCoreConfig.nppa_real_name mode. For some outcomes FullTimeUpView hides the confirm button and
 * lets the switch button take the full width. The switch button logs out and moves to mobile
 * login. The confirm button either opens the real-name-again page or logs out and closes,
 * following the same nppa_real_name split.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

public class DodFcmFullOnlineTimeFragment extends DodLoginBaseFragment{
    private TextView mSwitchBtn;
    private TextView mConfirmBtn;
    private TextView mTipContent;

    private static final String TAG = "DodSDK";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "dod_login_invaild_realname_olduser_layout"), null);
        init();
        return mView;
    }

    private void init() {
        mSwitchBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_switch_account_tv"));
        mSwitchBtn.setOnClickListener(this);
        mConfirmBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_update_account_tv"));
        mConfirmBtn.setOnClickListener(this);

        mTipContent = mView.findViewById(ResourceUtils.getId(mContext,"dod_content_tv"));
        updateView();
    }

    /**
     * Trace with online time left: dod_fcm_tip. Without it and with nppa_real_name 0, a known real
     * name gives the invalid-user tip and hides confirm. With no real name, isInNotLoginTime false
     * gives dod_fcm_tip and true gives the invalid-user tip. With any other nppa_real_name value,
     * real-name state 0 gives dod_fcm_tip. Any other state with isInNotLoginTime false gives the
     * not-in-time tip and hides confirm, and true gives the invalid-user tip.
     */
    private void updateView() {
        String tips ="";
        boolean hasTime = DodUserManager.getInstance().hasOnlineTime();
        Log.d(TAG, "hasTime: "+hasTime);
        if (hasTime){
            tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_fcm_tip"));
        }else{

            String realName = DodUserManager.getInstance().getCertificName();
            if (DodCoreConfig.nppa_real_name == 0) {
                if(!TextUtils.isEmpty(realName)){
                    Log.e(TAG, "updateView: " );
                    tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dodsdk_not_adult_invaild_tips"));
                    FullTimeUpView();
                }
                else {
                    Boolean inTime = DodUserManager.getInstance().isInNotLoginTime();
                    Log.d(TAG, "inTime: "+inTime);
                    if (!inTime){
                        tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_fcm_tip"));
                    }else{
                        tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dodsdk_not_adult_invaild_tips"));
                        Log.d(TAG, "updateView: ============");
                    }
                }
            }
            else {
                int nRealNameState = DodUserManager.getInstance().getRealNameState();
                if (nRealNameState == 0){
                    tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_fcm_tip"));
                }
                else{
                    // Holds the result of isInNotLoginTime, whatever the name suggests, and false
                    // selects the not-in-time tip.
                    boolean isCanPlay = DodUserManager.getInstance().isInNotLoginTime();
                    if (!isCanPlay){
                        tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dodsdk_not_adult_not_in_time_login_tips"));
                        FullTimeUpView();
                    }
                    else{
                        tips = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dodsdk_not_adult_invaild_tips"));
                    }
                }

            }
        }
        mTipContent.setText(tips);
    }

    /**
     * Values are raw pixels, since setMargins and setPadding take pixels: 80 at each side and 20
     * at top and bottom.
     */
    private void FullTimeUpView() {
        Log.d(TAG, "FullTimeUpView: ");
        mConfirmBtn.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(80, 0, 80, 0);
        mSwitchBtn.setPadding(0, 20, 0, 20);
        mSwitchBtn.setLayoutParams(params);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mSwitchBtn) {
            try {
                // The switch to mobile login is started before the logout and toast, and any
                // exception in the sequence is only printed.
                DodMobileLoginFragment fragment = DodMobileLoginFragment.newInstance();
                // Passing false keeps the mobile login fragment from treating this screen as an
                // account center push.
                fragment.setAccountCenterPush(false);
                DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodMobileLoginFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                DodUserManager.getInstance().logout();
                String tip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                ToastUtil.getInstance(mContext).showLoginSuccessToast(tip, Toast.LENGTH_LONG);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        if (v == mConfirmBtn) {
            String realName = DodUserManager.getInstance().getCertificName();
            if (DodCoreConfig.nppa_real_name == 0){
                // Only in this mode does the real-name-again page get a visible close button.
                boolean isneedSetRealName = DodUserManager.getInstance().getNeedSetReal();
                if(isneedSetRealName){
                    DodAccountRealNameAgainFragment fragment = new DodAccountRealNameAgainFragment();
                    fragment.setShowClose(true);
                    DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }else{
                    DodUserManager.getInstance().logout();
                    String tip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                    ToastUtil.getInstance(mContext).showLoginSuccessToast(tip,Toast.LENGTH_LONG);
                    finish();
                }
            }
            else {
                int nRealNameState = DodUserManager.getInstance().getRealNameState();
                // In the nppa mode, state 0 leads to real-name entry, the same state that showed
                // dod_fcm_tip, and any other state logs out.
                if(nRealNameState == 0){
                    DodAccountRealNameAgainFragment fragment = new DodAccountRealNameAgainFragment();
                    DodSdkUtils.removeToFragment(this, fragment, getFragmentManager(), DodAccountRealNameAgainFragment.class.getName(), ResourceUtils.getId(mContext, "rl_login_root"));
                }
                else{
                    DodUserManager.getInstance().logout();
                    String tip = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_logout_tips_text"));
                    ToastUtil.getInstance(mContext).showLoginSuccessToast(tip,Toast.LENGTH_LONG);
                    finish();
                }
            }


        }
    }
}
