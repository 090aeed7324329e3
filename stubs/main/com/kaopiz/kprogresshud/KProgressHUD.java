/*
 * Stand-in for KProgressHUD, which no reachable registry serves: the members the app calls, over
 * a plain indeterminate progress dialog.
 */
package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class KProgressHUD {
    private final ProgressDialog mDialog;

    private KProgressHUD(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mDialog.setCancelable(isCancellable);
        return this;
    }

    /**
     * Auto dismiss closes the HUD when its progress completes; this one is indeterminate and has
     * no progress, so only dismiss() closes it either way.
     */
    public KProgressHUD setAutoDismiss(boolean isAutoDismiss) {
        // The flag is dropped; KProgressHUD itself keeps it for progress completion.
        return this;
    }

    public KProgressHUD show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
