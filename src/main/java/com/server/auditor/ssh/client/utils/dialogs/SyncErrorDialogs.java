/*
 * Shows the dialog for a bulk request the server rejected. Its retry button starts a full sync
 * through the given helper.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;

/**
 * Dialogs for sync errors.
 */
public class SyncErrorDialogs {

    /**
     * The server refused a bulk of changes; the user may sync again.
     */
    public void showBulkBadRequestError(Activity activity, BulkBadRequest error, SyncServiceHelper syncServiceHelper) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sync_bad_request_title)
                .setMessage(R.string.sync_bad_request_message)
                .setPositiveButton(R.string.sync_retry, (dialog, which) -> syncServiceHelper.startFullSync())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
