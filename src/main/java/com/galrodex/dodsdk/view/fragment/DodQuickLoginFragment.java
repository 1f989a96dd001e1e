/*
 * Starts quick login as soon as its view is created: it shows a progress dialog, calls
 * DodUserManager.quickLogin and returns the inflated layout with no listeners attached.
 */
package com.galrodex.dodsdk.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;

public class DodQuickLoginFragment extends DodLoginBaseFragment {

    private static final String TAG = "DodSDK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(mContext,"dod_quick_login_layout"),null);
        // The dialog is put up before the login call starts, and nothing in this fragment closes
        // it.
        DodSdkUtils.showProgressDialog(this, false);
        DodUserManager.getInstance().quickLogin();
        return view;
    }


}
