/*
 * Hosts the phone-binding flow in a full-screen activity that uses the same dod_account_layout and
 * rl_account_root container as DodAccountActivity. The launching intent's "uiname" extra picks the
 * first screen. If it names the verify-password class, that fragment opens. Otherwise the account
 * center opens when the user has a bound phone and getNeedSetReal is false, and the register
 * fragment opens, without its close control, in every other case. A missing or empty extra is
 * replaced by the register class name, so it leads to the same account-center-or-register choice.
 * Back presses close the register, real-name or reset-password fragment found by tag, in that
 * order, and otherwise finish.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileReSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileVerifyPwdFragment;

public class DodBindMobActivity extends Activity{


    /**
     * Static handle set in onCreate. onDestroy clears it only while it still names this instance.
     */
    private static DodBindMobActivity dodBindMobActivity;

    private FragmentManager mFragmentManager;

    /**
     * Mask view found in init; onBackPressed hides it on every press.
     */
    private View mask;

    /**
     * Returns a bare new instance until onCreate has stored the real one, and after onDestroy.
     */
    public static Activity getDodAccountActivity() {

        if (dodBindMobActivity == null) {

            dodBindMobActivity = new DodBindMobActivity();
        }

        return dodBindMobActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DodSDK", "onCreate: DodBindMobActivity ");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        AbScreenUtils.hideBottomUIMenu(this);
        Log.i("DodSDK", getClass().getSimpleName() + " onCreate");
        dodBindMobActivity = this;
        DodCache.getInstance().addActivityRef(this);
        DodSdkUtils.setFragmentType(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayoutId(this, "dod_account_layout"));
        String uiName = getIntent().getStringExtra("uiname");
        // The default keeps uiName non-null, which init needs because it calls equals on it.
        if (TextUtils.isEmpty(uiName)) {
            uiName = DodMobileRegisterFragment.class.getName();
        }
        init(uiName);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        DodSdkUtils.hideProgressDialog();
        if (dodBindMobActivity == this) dodBindMobActivity = null;
        super.onDestroy();
    }

    private void init(String uiName) {
        mask = this.findViewById(ResourceUtils.getId(this, "mask"));
        if (uiName.equals(DodMobileVerifyPwdFragment.class.getName())) {
            DodMobileVerifyPwdFragment verifyPwdFragment = DodMobileVerifyPwdFragment.newInstance();
            verifyPwdFragment.ShowMask();
            toFragement(verifyPwdFragment, DodMobileVerifyPwdFragment.class.getName());
        } else {
            // Both conditions must hold for the account center. For example, a bound phone with
            // getNeedSetReal() true still goes to the register fragment.
            if (!TextUtils.isEmpty(DodUserManager.getInstance().getBindPhone()) && !DodUserManager.getInstance().getNeedSetReal()) {
                DodAccountCenterFragment centerFragment = DodAccountCenterFragment.newInstance();
                centerFragment.ShowMask();
                toFragement(centerFragment, DodAccountCenterFragment.class.getName());
            } else {
                DodMobileRegisterFragment mobileRegisterFragment = DodMobileRegisterFragment.newInstance();
                mobileRegisterFragment.setShowClose(false);
                mobileRegisterFragment.ShowMask();
                toFragement(mobileRegisterFragment, DodMobileRegisterFragment.class.getName());
            }
        }

    }

    private void toFragement(Fragment fragment, String fragmentNmae) {
        // init always calls this method, so mFragmentManager is set before any back press reads
        // it.
        mFragmentManager = getFragmentManager();
        if (mFragmentManager.findFragmentByTag(fragmentNmae) != null) {
            mFragmentManager.beginTransaction().show(mFragmentManager.findFragmentByTag(fragmentNmae)).commit();
        } else {
            mFragmentManager.beginTransaction().replace(ResourceUtils.getId(this, "rl_account_root"), fragment, fragmentNmae).commit();
        }
    }

    @Override
    public void onBackPressed() { // 重写返回键监听
        // The mask is hidden first, even when the press only closes one fragment.
        mask.setVisibility(View.INVISIBLE);
        Fragment registerFragment = mFragmentManager.findFragmentByTag(DodMobileRegisterFragment.class.getName());
        if (registerFragment != null) {
            DodSdkUtils.closeFragment(registerFragment, getFragmentManager());
            return;
        }
        Fragment realNameFragment = mFragmentManager.findFragmentByTag(DodAccountRealNameFragment.class.getName());
        if (realNameFragment != null) {
            DodSdkUtils.closeFragment(realNameFragment, getFragmentManager());
            return;
        }

        Fragment resetPwdFragment = mFragmentManager.findFragmentByTag(DodMobileReSetPasswordFragment.class.getName());
        if (resetPwdFragment != null) {
            DodSdkUtils.closeFragment(resetPwdFragment, getFragmentManager());
            return;
        }

        // Reached only when none of the three tags is attached, so the account center or
        // verify-password screen is left by finishing the activity.
        finish();
    }
}
