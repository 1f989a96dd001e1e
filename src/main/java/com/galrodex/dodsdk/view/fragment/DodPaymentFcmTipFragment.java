/*
 * Two-button prompt: cancel closes it through finish, and confirm builds a
 * DodAccountRealNameAgainFragment with its close button enabled and hands it to toFragement.
 * toFragement looks the target up by tag, shows it if one already exists, and otherwise swaps it
 * into rl_account_root.
 */
package com.galrodex.dodsdk.view.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.util.ResourceUtils;

public class DodPaymentFcmTipFragment extends DodLoginBaseFragment {

    private static final String TAG = "DodSDK";
    /**
     * Refreshed from getFragmentManager on each toFragement call instead of being kept from
     * creation.
     */
    private FragmentManager mFragmentManager;

    private TextView mCancel;
    private TextView mGoRealName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through mContext instead of the supplied inflater, with no parent.
        mView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,"dod_payment_fcm_tip_layout"),null);
        init();
        return mView;
    }


    private void init(){
        mCancel = mView.findViewById(ResourceUtils.getId(mContext,"dod_cancel_tv"));
        mCancel.setOnClickListener(this);
        mGoRealName=mView.findViewById(ResourceUtils.getId(mContext,"dod_confirm_tv"));
        mGoRealName.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mCancel){
            finish();
        } else if (view == mGoRealName){
            // A new instance is built on every click, but it is used only if no fragment is
            // registered yet under its class name as tag.
            DodAccountRealNameAgainFragment dodAccountRealNameAgainFragment = new DodAccountRealNameAgainFragment();
            dodAccountRealNameAgainFragment.setShowClose(true);
            toFragement(dodAccountRealNameAgainFragment,DodAccountRealNameAgainFragment.class.getName());
        }
    }

    /**
     * When a fragment with this tag already exists, that one is shown; otherwise the instance
     * replaces the contents of rl_account_root.
     */
    private void toFragement(Fragment fragment,String tag){
        mFragmentManager = getFragmentManager();
        // The class name is the tag, so a real-name fragment added earlier is found and shown
        // instead of a second one being created.
        Fragment tagFragment = mFragmentManager.findFragmentByTag(tag);
        if (tagFragment != null){
            mFragmentManager
                    .beginTransaction()
                    .show(tagFragment)
                    .commit();
        } else {
            // Replace removes the fragments currently in rl_account_root, including this one if it
            // lives there, and registers the new one under the tag.
            mFragmentManager
                    .beginTransaction()
                    .replace(ResourceUtils.getId(mContext,"rl_account_root"),fragment,tag)
                    .commit();
        }
    }


}
