package com.privovia.workersign.facetrackutils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    private ProgressDialog mProgressDialog = null;

    /**
     * Not cancelable, so the user cannot close it while work is still running. A dialog that
     * still shows from an earlier call is dismissed first.
     */
    public void show(Context context, String msg) {
        dismiss();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing if show was never called or the dialog is already gone.
     */
    public void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
