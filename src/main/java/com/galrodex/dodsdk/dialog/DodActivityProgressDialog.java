/*
 * A bare spinner dialog. The constructor drops the title bar, makes a ProgressBar the whole
 * content and clears the window background so only the spinner shows. newInstance always builds a
 * fresh dialog, and the static slot changes only through setDodProgressDialog.
 */
package com.galrodex.dodsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner dialog shown over an activity; DodSdkUtils keeps the current one in the static slot.
 */
public class DodActivityProgressDialog extends Dialog {
    private static DodActivityProgressDialog mDodProgressDialog;

    private DodActivityProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static DodActivityProgressDialog newInstance(Activity activity) {
        return new DodActivityProgressDialog(activity);
    }

    public static void setDodProgressDialog(DodActivityProgressDialog dialog) {
        mDodProgressDialog = dialog;
    }

    public static DodActivityProgressDialog getDodProgressDialog() {
        return mDodProgressDialog;
    }

    /**
     * Returns this so the call chains after newInstance, as
     * DodProgressDialogFragment.onCreateDialog does.
     */
    public DodActivityProgressDialog setDialogCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }
}
