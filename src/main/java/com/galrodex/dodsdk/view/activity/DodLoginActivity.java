/*
 * Runs the login screens, and two pay-time prompts, in a full-screen activity built on
 * dod_login_layout. The "payshowrel" extra selects the mode. "0", the default, calls
 * DodUserManager.loginInit and shows the quick-login fragment. "1" shows the real-name fragment
 * with its pay flags set, and "2" shows the mask-tips fragment with the noAdultType show type. A
 * counter under "DodLoginOpen" in DodCache's shared preferences is read in onCreate, incremented
 * and saved in each onResume, and reset to 0 in onPause. Back presses finish in the pay modes; in
 * login mode they cancel the mobile login or close a child fragment found by tag.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkLogger;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodMaskTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileReSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodQuickLoginFragment;

public class DodLoginActivity extends Activity {
    /**
     * Static handle set in onCreate. onDestroy clears it only while it still refers to this
     * instance.
     */
    private static DodLoginActivity dodLoginActivity;
    private View mask;
    private FragmentManager mFragmentManager; //Fragment管理类
    /**
     * Resume counter saved under KEY. In the usual cycle a stored 0 becomes 1 in onResume and goes
     * back to 0 in onPause.
     */
    private int countIn;
    private final String KEY = "DodLoginOpen";
    /**
     * Mode string taken from payshowrel. A value other than "0", "1" or "2" takes the quick-login
     * branch in init but the non-login branch in onBackPressed.
     */
    private String showPayrel = "0";


    /**
     * Until onCreate runs, and again after onDestroy, this hands out an unattached instance from
     * new; DodFcmActivity relies on it being non-null.
     */
    public static Activity getDodLoginActivity() {
        if (dodLoginActivity == null) {
            dodLoginActivity = new DodLoginActivity();
        }
        return dodLoginActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DodSDK", "onCreate: DodLoginActivity ");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        AbScreenUtils.hideBottomUIMenu(this);
        Log.i("DodSDK", getClass().getSimpleName() + " onCreate");
        dodLoginActivity = this;
        DodCache.getInstance().addActivityRef(this);
        Intent intent = getIntent();

        // The null check keeps the default "0", so showPayrel is never null when equals is called
        // on it below.
        if (intent != null && intent.getStringExtra("payshowrel") != null) {
            showPayrel = intent.getStringExtra("payshowrel");
        }
        // loginInit runs only in login mode, before the layout and fragments are set up.
        if (showPayrel.equals("0")) {
            DodUserManager.getInstance().loginInit();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayoutId(this, "dod_login_layout"));
        // Every creation sets the fragment-type flag to true, while the account and bind
        // activities reset it to false.
        DodSdkUtils.setFragmentType(true);  //设置Fragment动画
        init(savedInstanceState);
        // The stored count is read in onCreate, so it is in place before onResume adds to it.
        countIn = DodCache.getInstance().getDodSharedPreferences().getInt(KEY, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        countIn += 1;
        DodSdkLogger.d("DodSDK", "KEY: " + KEY + " dataReportNum:" + countIn);
        DodCache.getInstance().SaveDataToSP(KEY, countIn);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because every pause resets it, the stored count stays above zero only while the activity
        // is in the foreground.
        countIn = 0;
        DodCache.getInstance().SaveDataToSP(KEY, countIn);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        DodSdkUtils.hideProgressDialog();
        if (dodLoginActivity == this) dodLoginActivity = null;
        super.onDestroy();
    }

    private void init(Bundle savedInstanceState) {
        mask = this.findViewById(ResourceUtils.getId(this, "mask"));
        // A fragment restored under its tag (the activity recreated) is configured here in place
        // of a new one.
        if (showPayrel.equals("1")) {
            DodAccountRealNameFragment realNameFragment = (DodAccountRealNameFragment) getFragmentManager().findFragmentByTag(DodAccountRealNameFragment.class.getName());
            if (realNameFragment == null) realNameFragment = new DodAccountRealNameFragment();
            realNameFragment.setShowClose(true);
            realNameFragment.setPayShow(true);
            realNameFragment.SetMask(mask);
            realNameFragment.SetBasePayShow(true);
            toFragement(realNameFragment, DodAccountRealNameFragment.class.getName());
            Log.d("DodSdk", "init: 1");
        } else if (showPayrel.equals("2")) {
            DodMaskTipsFragment maskTipsFragment = (DodMaskTipsFragment) getFragmentManager().findFragmentByTag(DodMaskTipsFragment.class.getName());
            if (maskTipsFragment == null) maskTipsFragment = new DodMaskTipsFragment();
            maskTipsFragment.SetShowType(DodMaskTipsFragment.MaskShowTipsType.noAdultType, null);
            maskTipsFragment.SetMask(mask);
            maskTipsFragment.SetBasePayShow(true);
            toFragement(maskTipsFragment, DodMaskTipsFragment.class.getName());
            Log.d("DodSdk", "init: 2");
        } else {
            // Login mode always creates a new quick-login fragment. If one is already attached
            // under the tag, toFragement shows that one and this instance is not used.
            DodQuickLoginFragment quickLoginFragment = new DodQuickLoginFragment();
            quickLoginFragment.SetMask(mask);
            quickLoginFragment.SetBasePayShow(false);
            toFragement(quickLoginFragment, DodQuickLoginFragment.class.getName());
            Log.d("DodSdk", "init: 3");
        }

    }

    private void toFragement(Fragment fragment, String fragmentNmae) {
        // init assigns this on every call, so mFragmentManager is set before onBackPressed reads
        // it.
        mFragmentManager = this.getFragmentManager();
        if (mFragmentManager.findFragmentByTag(fragmentNmae) != null) {
            mFragmentManager.beginTransaction().show(mFragmentManager.findFragmentByTag(fragmentNmae)).commit();
        } else {
            // Uses rl_login_root from dod_login_layout, not the rl_account_root container the
            // other activities use.
            mFragmentManager.beginTransaction().replace(ResourceUtils.getId(this, "rl_login_root"), fragment, fragmentNmae).commit();
        }

    }

    @Override
    public void onBackPressed() { // 重写返回键监听

        Log.d("DodSDK", "onBackPressed: ");
        // finish is requested here but the method goes on, so the tag checks below still run in
        // the same press.
        if (!showPayrel.equals("0")) {
            finish();
        }
        Log.d("DodSDK", "mFragmentManager.findFragmentByTag(DodMobileLoginFragment.class.getName(): " + mFragmentManager.findFragmentByTag(DodMobileLoginFragment.class.getName()));
        // While the mobile login fragment is hidden, the press is ignored. When it is visible, the
        // login is cancelled, the fragment closed and the activity finished.
        if (mFragmentManager.findFragmentByTag(DodMobileLoginFragment.class.getName()) != null) {  //只这里去判断了其他登录，其他判断用accountCenter
            Fragment mobileLoginFragment = mFragmentManager.findFragmentByTag(DodMobileLoginFragment.class.getName());
            Log.d("DodSDK", "mFragmentManager: " + mobileLoginFragment.isHidden());
            if (mobileLoginFragment.isHidden()) {
                return;
            } else {
                DodUserManager.getInstance().cancelLogin();
                DodSdkUtils.closeFragment(mobileLoginFragment, getFragmentManager());
                finish();
            }

        } else if (mFragmentManager.findFragmentByTag(DodAccountCenterFragment.class.getName()) != null) {
            // The mask is hidden before the checks, even when only one child fragment closes.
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
            // The mask-tips fragment is checked last, after the register, real-name and
            // reset-password fragments.
            Fragment maskTipsFragment = mFragmentManager.findFragmentByTag(DodMaskTipsFragment.class.getName());
            if (maskTipsFragment != null) {
                DodSdkUtils.closeFragment(maskTipsFragment, getFragmentManager());
                return;
            }

            // Finishes only when the account center is attached and none of the four child tags
            // is.
            finish();

        }


    }

}
