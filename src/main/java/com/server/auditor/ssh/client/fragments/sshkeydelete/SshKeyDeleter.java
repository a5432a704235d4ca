/*
 * Deletes an SSH key, first asking the user to confirm when remote hosts still use it.
 * deleteKeyWithConfirmation looks up those hosts and either shows a dialog whose OK button leads
 * to performDelete or calls performDelete at once. performDelete detaches the key from every
 * identity that references it and removes any biometric key entry from the app key store. It then
 * deletes the key through the API adapter, reports the analytics storage and key types to
 * IdentityActions, and, when asked, notifies the DeleteCallback, which must be set beforehand.
 */
package com.server.auditor.ssh.client.fragments.sshkeydelete;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.identities.IdentityActions;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilder;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.List;

public class SshKeyDeleter {

    private SshKeyDBAdapter sshKeyDbAdapter;
    private SshKeyApiAdapter sshKeyApiAdapter;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Set through setCallback; performDelete calls it only when updateList is true.
     */
    private DeleteCallback callback;

    /**
     * The database and API adapters come from the shared AppServices instance, and the dialog
     * builder is used only when a confirmation is needed.
     */
    public SshKeyDeleter(AlertDialog.Builder dialogBuilder) {
        AppServices services = AppServices.getInstance();
        sshKeyDbAdapter = services.getSshKeyDBAdapter();
        sshKeyApiAdapter = services.getSshKeyApiAdapter();
        this.dialogBuilder = dialogBuilder;
    }

    private void deleteFromKeyStore(String alias) {
        KeyStore keyStore = ((TermiusApplication) TermiusApplication.getTermiusAppContext()).getKeyStore();
        try {
            // Only biometric keys have a key store alias, so a null alias means there is nothing
            // to remove.
            if (alias != null) {
                keyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            // The failure is reported but not rethrown, so performDelete still goes on to delete
            // the key item.
            ErrorReporter.INSTANCE.report(e);
        }
    }

    // Groups remote hosts by the local id of the ssh key their identity uses.
    private List<Connection> getConnectionsForKey(int keyId){
        // The map is built for every key, but only the list for keyId is returned; null means no
        // host uses the key.
        SparseArray<List<Host>> keyConnectionsMap = new SparseArray<>();
        for (Host host : AppServices.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            Authentication authentication = null;
            // Only remote hosts are checked for an SSH identity here; other host types leave
            // authentication null and are skipped.
            if (host.getHostType() == HostType.remote) {
                authentication = host.getSafeSshProperties().getIdentity();
            }
            if (authentication != null && authentication.getSshKey() != null) {
                // The key's database id is narrowed to int so it can index the SparseArray.
                int sshKeyId = (int) authentication.getSshKey().getIdInDatabase();
                List<Host> hostsForKey = keyConnectionsMap.get(sshKeyId);
                if (hostsForKey == null) {
                    hostsForKey = new ArrayList<>();
                    keyConnectionsMap.put(sshKeyId, hostsForKey);
                }
                hostsForKey.add(host);
            }
        }

        return (List) keyConnectionsMap.get(keyId);
    }

    private boolean isHardwareKeyStorageAvailable() {
        // Returns true when this preference has never been written.
        return AppSettings.getInstance().getPreferences().getBoolean("is_hardware_key_storage_available", true);
    }

    private void onDeleteConfirmed(SshKeyInfo model, boolean updateList, IdentityActions identityActions, DialogInterface dialog, int which) {
        // Only the positive button deletes, and both buttons close the dialog. A confirmed delete
        // refreshes the list when the caller asked for it.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            performDelete(model.getId(), updateList, identityActions);
        }
        dialog.cancel();
        dialog.dismiss();
    }

    public void performDelete(final long id, boolean updateList, IdentityActions identityActions) {
        //find and update all identities what use this deleting ssh key !
        for (IdentityDBModel identity : AppServices.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted()) {
            // The identity is kept but loses both its key id and its biometric key id, and the
            // change is sent through the identity API adapter.
            if (identity.getSshKeyId() != null && identity.getSshKeyId().equals(id)) {
                identity.setSshKeyId(null);
                identity.setBiometricKeyId(null);
                AppServices.getInstance().getIdentityApiAdapter().putItem(identity);
            }
        }
        SshKeyDBModel item = sshKeyDbAdapter.getItemByLocalId(id);
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // Identity sync defaults to on, which counts as CLOUD storage.
        final boolean synchronizationEnabled = preferences.getBoolean(TermiusApplication.getTermiusAppContext().getString(R.string.settings_key_sync_identities), true);
        boolean biometricKey = item.getBiometricAlias() != null;

        AvoAnalyticsEvents.StorageType storageType = synchronizationEnabled ? AvoAnalyticsEvents.StorageType.CLOUD : AvoAnalyticsEvents.StorageType.LOCAL;
        AvoAnalyticsEvents.KeyType keyType = AvoAnalyticsEvents.KeyType.SSH_KEY;
        // Example: a biometric key with sync off and the hardware flag unset reports SEPKEY and
        // BIOMETRIC_KEY; with the flag false it reports LOCAL and BIOMETRIC_KEY.
        if (biometricKey) {
            storageType = isHardwareKeyStorageAvailable() ? AvoAnalyticsEvents.StorageType.SEPKEY : storageType;
            keyType = AvoAnalyticsEvents.KeyType.BIOMETRIC_KEY;
        }

        deleteFromKeyStore(item.getBiometricAlias());
        sshKeyApiAdapter.deleteItem(item);
        identityActions.onSshKeyDeleted(storageType, keyType);

        // When updateList is true, a callback must already have been set through setCallback.
        if (updateList) {
            callback.onKeyDeleted();
        }
    }

    public DeleteCallback getCallback() {
        return callback;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Precondition: model is non-null, otherwise IllegalArgumentException is thrown.
     */
    public void deleteKeyWithConfirmation(SshKeyInfo model, boolean updateList, IdentityActions identityActions) {
        if (model == null) {
            throw new IllegalArgumentException("I can not delete null ssh key");
        }
        List<Connection> connections = getConnectionsForKey(model.getId());
        // When no host uses the key, getConnectionsForKey returns null and the key is deleted
        // without asking.
        if (connections != null && !connections.isEmpty()) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(dialogBuilder);
            // One listener serves both buttons, and onDeleteConfirmed tells them apart by which.
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> onDeleteConfirmed(model, updateList, identityActions, dialog, which);
            alertDialogBuilder.prepareDeleteDialog(model.getLabel(), connections)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .setNegativeButton(R.string.cancel, onClickListener)
                    .create().show();
        } else {
            performDelete(model.getId(), updateList, identityActions);
        }
    }

    /**
     * Notified after a delete that asked for a list refresh.
     */
    public interface DeleteCallback {
        void onKeyDeleted();
    }

}
