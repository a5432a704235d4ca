/*
 * Shows the confirmation at once. Only the positive button runs onConfirm, so key generation goes
 * on only there. Cancel has no listener and just closes the dialog.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Asks whether to generate a key under a title another key already has.
 */
public final class DuplicateKeyDialog {
    private DuplicateKeyDialog() {
    }

    public static void show(Context context, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.duplicate_key_message)
                .setPositiveButton(R.string.generate_anyway, onConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
