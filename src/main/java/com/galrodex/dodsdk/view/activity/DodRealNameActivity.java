/*
 * Shows one of three fragments picked by the "uiname" extra: the payment tip, the full-online-time
 * notice, or the real-name-again form. Creating it first closes the login activity if one is open.
 * It then replaces the root container with the chosen fragment, tagged by its class name.
 * onBackPressed checks those tags to decide whether back closes a fragment, is ignored, or
 * finishes the activity.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodFcmFullOnlineTimeFragment;
import com.galrodex.dodsdk.view.fragment.DodPaymentFcmTipFragment;

public class DodRealNameActivity extends Activity {
    private View mView;
    private FragmentManager mFragmentManager;
    /**
     * Static handle to the live instance. onDestroy clears it only when it still points at this
     * instance, so an older instance being destroyed late cannot clear a newer one.
     */
    private static DodRealNameActivity dodRealNameActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        AbScreenUtils.hideBottomUIMenu(this);
        // The login screen is closed before this one is set up.
        Activity dodLoginActivity = DodLoginActivity.getDodLoginActivity();
        if (null != dodLoginActivity) {
            dodLoginActivity.finish();
        }
        dodRealNameActivity = this;
        DodCache.getInstance().addActivityRef(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "dod_error_tips_layout"), null);
        setContentView(mView);
        Intent intent = getIntent();
        String uiName = intent.getStringExtra("uiname");
        ShowUI(uiName);
    }

    /**
     * The extra is compared with fragment class names. Any other value, including an unknown name,
     * falls through to the real-name-again fragment with its close control shown.
     */
    private void ShowUI(String uiName) {
        if (uiName.equals(DodPaymentFcmTipFragment.class.getName())) {
            DodPaymentFcmTipFragment dodPaymentFcmTipFragment = new DodPaymentFcmTipFragment();
            dodPaymentFcmTipFragment.ShowMask();
            toFragement(dodPaymentFcmTipFragment, DodPaymentFcmTipFragment.class.getName());
        } else if (uiName.equals(DodFcmFullOnlineTimeFragment.class.getName())) {
            toFragement(new DodFcmFullOnlineTimeFragment(), DodFcmFullOnlineTimeFragment.class.getName());
        } else {
            DodAccountRealNameAgainFragment dodAccountRealNameAgainFragment = new DodAccountRealNameAgainFragment();
            dodAccountRealNameAgainFragment.setShowClose(true);
            toFragement(dodAccountRealNameAgainFragment, DodAccountRealNameAgainFragment.class.getName());
        }
    }

    /**
     * Uses the class name as the tag. It replaces the container only when no fragment has that tag
     * yet; otherwise it just shows the existing one.
     */
    private void toFragement(Fragment fragment, String name) {
        mFragmentManager = getFragmentManager();
        if (null == mFragmentManager.findFragmentByTag(name)) {
            mFragmentManager.beginTransaction().replace(ResourceUtils.getId(DodRealNameActivity.this, "rl_account_root"), fragment, name).commit();
        } else {
            mFragmentManager.beginTransaction().show(mFragmentManager.findFragmentByTag(name)).commit();
        }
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
        if (dodRealNameActivity == this) dodRealNameActivity = null;
        super.onDestroy();
    }

    /**
     * mFragmentManager is set by toFragement, which onCreate always reaches, so it is non-null
     * here. A payment tip fragment is closed while the activity stays open. The other two
     * fragments make back do nothing. Back finishes the activity only when none of the three tags
     * is found.
     */
    @Override
    public void onBackPressed() {
        Fragment showFragment = mFragmentManager.findFragmentByTag(DodPaymentFcmTipFragment.class.getName());
        Log.d("DodSDK", "onBackPressed: " + showFragment);
        if (showFragment != null) {
            DodSdkUtils.closeFragment(showFragment, getFragmentManager());
            return;
        }

        showFragment = mFragmentManager.findFragmentByTag(DodFcmFullOnlineTimeFragment.class.getName());
        if (null != showFragment) {
            return;
        }

        showFragment = mFragmentManager.findFragmentByTag(DodAccountRealNameAgainFragment.class.getName());
        if (null != showFragment) {
            Log.d("DodSDK", "onBackPressed: ");
            return;
        }

        finish();
    }
}
