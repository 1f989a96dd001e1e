package com.galrodex.dodsdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Modal spinner shown over a fragment screen. The last instance made is kept in a static slot so
 * that DodSdkUtils can find it again to hide it.
 */
public class DodProgressDialogFragment extends DialogFragment {
    private static DodProgressDialogFragment mInstance;

    public static DodProgressDialogFragment newInstance() {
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
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
