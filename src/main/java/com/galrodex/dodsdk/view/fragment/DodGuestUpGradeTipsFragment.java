/*
 * Prompt offering a guest the chance to upgrade the account. One button finishes the login as a
 * guest; the other opens the mobile-binding screen when no phone is bound yet and otherwise just
 * closes. Both paths go through the DodUserManager singleton.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

/**
 * 游客账号升级提示 fragment
 */
public class DodGuestUpGradeTipsFragment extends DodLoginBaseFragment {
    private static final String TAG = "DodSDK";
    //稍后更新
    private TextView mGuestLoginBtn;
    //立即更新
    private TextView mUpdateAccountBtn;

    //提示更新的内容
    private TextView mContentTv;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so only the view is rebuilt when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_account_guest_upgrade_tips_layout"),null);
        init();
        return mView;
    }


    private void init () {

        mGuestLoginBtn  = mView.findViewById(ResourceUtils.getId(mContext,"dod_guest_login_tv")) ;
        mGuestLoginBtn.setOnClickListener(this);
        mUpdateAccountBtn = mView.findViewById(ResourceUtils.getId(mContext,"dod_update_account_tv")) ;
        mUpdateAccountBtn.setOnClickListener(this);
        mContentTv = mView.findViewById(ResourceUtils.getId(mContext,"dod_tips_content_tv")) ;
        mContentTv.setOnClickListener(this);

        String content = mContext.getResources().getString(ResourceUtils.getStringId(mContext, "dod_account_guest_tip_str"));
        //设置提示升级的内容

        mContentTv.setText(content);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //取消
        if (v == mGuestLoginBtn) {
            //以游客身份完成登录
            DodSDKUser.setSetTime(false);
            // Calls getCanOnlineTime and sends the registration report, then hands the current
            // user and custom parameters to the login callback before finishing.
            DodUserManager.getInstance().getCanOnlineTime();
            DodUserManager.getInstance().xhRegReport();
            DodUserManager.getInstance().getLoginCallback().onLoginSuccess(DodUserManager.getInstance().getDodUser(),DodUserManager.getInstance().getLoginCustomParams());
            finish();
        }

        /*
          立即更新
         */
        if (v == mUpdateAccountBtn) {
            // TextUtils.isEmpty treats both null and an empty string as no bound phone. In that
            // case the shared DodGuestMobileBindFragment is shown in rl_login_root; with a phone
            // already bound, this screen just finishes.
            if(TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone())){
                DodSdkUtils.removeToFragment(this, DodGuestMobileBindFragment.newInstance(), getFragmentManager(), DodGuestMobileBindFragment.class.getName(), ResourceUtils.getId(mContext,"rl_login_root"));
            }else {
                finish();
            }

        }
    }
}
