package com.galrodex.dodsdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Modal spinner shown over a fragment screen. The last instance made is kept in a static slot so
 * that DodSdkUtils can find it again to hide it.
 */
public class DodProgressDialogFragment extends DialogFragment {
    private static DodProgressDialogFragment mInstance;

    public static DodProgressDialogFragment newInstance() {
        // Each new instance replaces the slot, so only the latest fragment can be found to hide.
        mInstance = new DodProgressDialogFragment();
        return mInstance;
    }

    public static DodProgressDialogFragment getInstance() {
        return mInstance;
    }

    public static void setDodProgressDialogFragment(DodProgressDialogFragment fragment) {
        mInstance = fragment;
    }

    public DodProgressDialogFragment setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Touching outside never closes it; the back key follows setDialogCancelable.
        return DodActivityProgressDialog.newInstance(getActivity()).setDialogCanceledOnTouchOutside(false);
    }
}
