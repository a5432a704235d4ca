/*
 * Shows the overwrite question right away. Only OK runs onConfirm, where the caller carries on
 * with the save. Cancel has no listener, so it only closes the dialog.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Asks whether to save a key under a label another key already has.
 */
public final class OverwriteConfirmDialog {
    private OverwriteConfirmDialog() {
    }

    public static void show(Context context, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.overwrite_key_message)
                .setPositiveButton(R.string.ok, onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
