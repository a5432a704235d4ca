/*
 * save first turns an empty passphrase into null. For "edit" it loads the stored key by
 * keyLocalId, applies the form's fields to it and puts it through the API adapter. For any other
 * action it builds a new model and posts it. In both cases the shared flag is set before the
 * adapter call, and then a full sync starts.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;

/**
 * Stores the key of the add, edit and import form, starts a full sync and closes the form with
 * RESULT_OK. "edit" rewrites the row keyLocalId and keeps what the form doesn't show; every other
 * action adds a new row.
 */
public class SshKeySaver {

    public void save(Activity activity, String action, int keyLocalId, String label, String publicKey,
                     String privateKey, String passphrase, boolean isShared) {
        // Both null and "" become null, so an empty passphrase is never stored as text.
        String savedPassphrase = TextUtils.isEmpty(passphrase) ? null : passphrase;
        SshKeyApiAdapter apiAdapter = AppServices.getInstance().getSshKeyApiAdapter();
        if ("edit".equals(action)) {
            // The edit path needs keyLocalId to name an existing row, because edited is called on
            // whatever getItemByLocalId returns.
            SshKeyDBModel model = AppServices.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyLocalId)
                    .edited(label, savedPassphrase, privateKey, publicKey);
            model.setShared(isShared);
            apiAdapter.putItem(model);
        } else {
            SshKeyDBModel model = new SshKeyDBModel(label, savedPassphrase, privateKey, publicKey);
            model.setShared(isShared);
            apiAdapter.postItem(model);
        }
        // The sync is started before the activity finishes, so it also picks up this change.
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
