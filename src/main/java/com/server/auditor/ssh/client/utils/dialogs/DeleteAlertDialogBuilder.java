/*
 * Sets the fixed title and message for deleting several items and lets the back key cancel the
 * dialog. The caller adds the buttons and shows it.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Fills in the title and message of a dialog that confirms deleting items.
 */
public class DeleteAlertDialogBuilder {

    private final AlertDialog.Builder builder;

    public DeleteAlertDialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public AlertDialog.Builder prepareForMultipleItems() {
        return builder.setTitle(R.string.delete_items_title)
                .setMessage(R.string.delete_items_message)
                .setCancelable(true);
    }
}
