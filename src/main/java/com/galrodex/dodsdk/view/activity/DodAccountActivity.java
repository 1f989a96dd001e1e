/*
 * Hosts the account screens in one full-screen activity. onCreate sets the fullscreen flags and
 * registers the activity with DodCache, then init picks the first fragment from the launching
 * intent's "extra" string. The value "OtherLogin" opens the mobile login fragment with login type
 * "ShanYan" and the fragment-type flag set to true. Any other value, or none, opens the account
 * center and hands it the mask view. Each fragment goes into rl_account_root tagged with its class
 * name, and onBackPressed uses those tags to close the register, real-name or reset-password
 * fragment, in that order, before it finishes the activity.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileReSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodSYLoginFragment;

public class DodAccountActivity extends Activity {
    /**
     * Static handle that getDodAccountActivity returns. onCreate writes it and onDestroy clears
     * it.
     */
    private static DodAccountActivity dodAccountActivity;
    private FragmentManager mFragmentManager;
    /**
     * Mask view that init looks up. The account center receives it, and every back press hides it.
     */
    private View mask;

    /**
     * Before onCreate has run, and after onDestroy, this returns an instance built with new, which
     * has no window or context, so callers should treat it as usable only after the activity has
     * been created by the system.
     */
    public static Activity getDodAccountActivity() {
        if (dodAccountActivity == null) {
            dodAccountActivity = new DodAccountActivity();
        }
        return dodAccountActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DodSDK", "onCreate: DodAccountActivity ");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AbScreenUtils.hideBottomUIMenu(this);
        Log.i("DodSDK", getClass().getSimpleName() + " onCreate");
        // The static field is overwritten on every creation, so it always points at the newest
        // instance; onDestroy clears it while it still points at this one.
        dodAccountActivity = this;
        DodCache.getInstance().addActivityRef(this);
        // The default path resets the shared fragment-type flag to false. init sets it back to
        // true only for "OtherLogin".
        DodSdkUtils.setFragmentType(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout must be set before init, because init looks up the mask and rl_account_root
        // ids inside it.
        setContentView(ResourceUtils.getLayoutId(this, "dod_account_layout"));
        init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DodSdkUtils.hideProgressDialog();
        // If a newer instance has already run onCreate, the handle names that instance, so this
        // check leaves it in place.
        if (dodAccountActivity == this) dodAccountActivity = null;
        super.onDestroy();
    }

    private void init(Bundle savedInstanceState) {
        mask = this.findViewById(ResourceUtils.getId(this, "mask"));
        String extra = getIntent().getStringExtra("extra");
        // TextUtils.isEmpty catches both a missing extra (null) and an empty string, so either one
        // leads to the account center.
        if (!TextUtils.isEmpty(extra) && extra.equals("OtherLogin")) {
            DodSdkUtils.setFragmentType(true);
            DodMobileLoginFragment mobileLoginFragment = DodMobileLoginFragment.newInstance();
            DodSYLoginFragment.newInstance();
            mobileLoginFragment.setLoginType("ShanYan");
            toFragement(mobileLoginFragment, DodMobileLoginFragment.class.getName());
        } else {
            DodAccountCenterFragment centerFragment = new DodAccountCenterFragment();
            centerFragment.SetMask(mask);
            toFragement(centerFragment, DodAccountCenterFragment.class.getName());
        }

    }

    /**
     * If a fragment with this tag is already attached, that fragment is shown and the passed
     * instance is not added; otherwise it replaces whatever occupies rl_account_root.
     */
    private void toFragement(Fragment fragment, String fragmentNmae) {
        // Storing the manager here gives onBackPressed a non-null mFragmentManager, because
        // onCreate always reaches this method through init.
        mFragmentManager = getFragmentManager();
        if (mFragmentManager.findFragmentByTag(fragmentNmae) != null) {
            mFragmentManager.beginTransaction().show(mFragmentManager.findFragmentByTag(fragmentNmae)).commit();
        } else {
            mFragmentManager.beginTransaction().replace(ResourceUtils.getId(this, "rl_account_root"), fragment, fragmentNmae).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The mask is hidden before any check, so it goes invisible even when the press only
        // closes one child fragment.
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
        // Reached only when none of the three tagged fragments is attached. The account center or
        // mobile login screen then closes with the activity.
        finish();
    }
}
