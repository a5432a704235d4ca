/*
 * Shows a dialog with a fixed title, a fixed message and a single OK button. Each call to show
 * builds a new dialog from the stored context.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that this version of the app is no longer supported by the server.
 */
public class OutdatedAlertDialog {
    private final Context context;

    public OutdatedAlertDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // With a null listener, the OK button just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.outdated_title)
                .setMessage(R.string.outdated_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
