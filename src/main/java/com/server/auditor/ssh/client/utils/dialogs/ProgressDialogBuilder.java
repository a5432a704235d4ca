/*
 * Keeps at most one ProgressDialog. show builds it from the stored message, and dismiss closes it
 * and drops the reference.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One indeterminate, non-cancelable progress dialog with a fixed message, shown and dismissed on
 * demand.
 */
public class ProgressDialogBuilder {

    private final String message;
    private ProgressDialog dialog;

    public ProgressDialogBuilder(String message) {
        this.message = message;
    }

    /**
     * A null context (a detached fragment's) shows nothing.
     */
    public void show(Context context) {
        // A second show while one is up does nothing, so only one dialog stays open.
        if (context == null || isShowing()) return;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            // Clearing the reference lets a later show build a fresh dialog, and a repeated
            // dismiss does nothing.
            dialog = null;
        }
    }
}
