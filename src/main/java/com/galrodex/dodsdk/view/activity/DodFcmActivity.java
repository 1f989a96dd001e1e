/*
 * Shows a tip screen chosen by the launching intent, in a full-screen activity that first finishes
 * the login activity. The "ui" extra names a fragment class. For the mask-tips class, an "isend"
 * extra of 1 gives the noTimeTogame show type and any other value gives onlineLeftType. The
 * guest-upgrade tips fragment is shown as is, and any other value or none leaves the container
 * empty. The fragment goes into rl_account_root of dod_error_tips_layout, tagged with its class
 * name, and a back press always finishes.
 */
package com.galrodex.dodsdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galrodex.dodsdk.util.AbScreenUtils;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.fragment.DodGuestUpGradeTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMaskTipsFragment;

public class DodFcmActivity extends Activity {

    private static final String TAG = "DodSDK";

    private View mView;
    private FragmentManager mFragmentManager; //Fragment管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "DodFcmActivity  onCreate: ");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        AbScreenUtils.hideBottomUIMenu(this);
        // getDodLoginActivity never returns null, so finish is always called, even on an instance
        // built with new when no login activity is alive.
        Activity activity = DodLoginActivity.getDodLoginActivity();
        if (activity != null)
            activity.finish();
        DodCache.getInstance().addActivityRef(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated layout is kept in mView and becomes the content view, which supplies the
        // rl_account_root container that toFragement uses.
        mView = inflater.inflate(ResourceUtils.getLayoutId(this, "dod_error_tips_layout"), null);
        setContentView(mView);
        String ui = getIntent().getStringExtra("ui");
        // A missing "isend" reads as 0, so only an explicit 1 selects the ended tip. For example,
        // isend=2 counts as not ended.
        int isend = getIntent().getIntExtra("isend", 0);
        boolean isEnd = isend == 1;
        ShowUI(ui, isEnd);


    }

    private void ShowUI(String ui, boolean isEnd) {
        // An empty or missing ui skips both branches, and the activity stays on the bare layout.
        if (!TextUtils.isEmpty(ui) && !TextUtils.isEmpty(DodMaskTipsFragment.class.getName())) {
            if (ui.equals(DodMaskTipsFragment.class.getName())) {
                // A fragment restored under the tag (the activity recreated) gets the show type
                // instead of a new one.
                DodMaskTipsFragment maskTipsFragment = (DodMaskTipsFragment) getFragmentManager().findFragmentByTag(DodMaskTipsFragment.class.getName());
                if (maskTipsFragment == null) maskTipsFragment = new DodMaskTipsFragment();
                if (isEnd) {
                    maskTipsFragment.SetShowType(DodMaskTipsFragment.MaskShowTipsType.noTimeTogame, null);
                } else {
                    maskTipsFragment.SetShowType(DodMaskTipsFragment.MaskShowTipsType.onlineLeftType, null);
                }
                // No fragment is passed for removal, so toFragement only shows or replaces.
                toFragement(null, maskTipsFragment, DodMaskTipsFragment.class.getName());
            } else if (ui.equals(DodGuestUpGradeTipsFragment.class.getName())) {
                DodGuestUpGradeTipsFragment upGradeTipsFragment = new DodGuestUpGradeTipsFragment();
                toFragement(null, upGradeTipsFragment, DodGuestUpGradeTipsFragment.class.getName());
            }
        }
    }

    /**
     * 跳转到相应的Fragment
     */
    private void toFragement(Fragment fragment, Fragment toFragment, String toTag) {
        mFragmentManager = getFragmentManager();
        // One transaction carries both the optional remove and the show or replace, so they commit
        // together.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        if (mFragmentManager.findFragmentByTag(toTag) != null) {
            // When toTag is already attached, that fragment is shown and toFragment is not added.
            // ShowUI configures the attached instance in that case, so the show type still
            // applies.
            transaction.show(mFragmentManager.findFragmentByTag(toTag)).commit();
        } else {
            transaction.replace(ResourceUtils.getId(this, "rl_account_root"), toFragment, toTag).commit();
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
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // Back always closes the activity, whatever fragment is shown.
        finish();
    }

}
