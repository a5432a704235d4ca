/*
 * Holds one identity row: a username, two optional key links and a visibility flag. The flag is
 * stored as an integer column and turned back into a boolean. Both key links can be replaced after
 * loading.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class IdentityDBModel extends SyncableModel {

    private final String username;
    private Long sshKeyId;
    private Long biometricKeyId;
    private final boolean visible;

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        username = getString(cursor, "username");
        sshKeyId = getNullableLong(cursor, "ssh_key_id");
        biometricKeyId = getNullableLong(cursor, "biometric_key_id");
        // Any nonzero stored value counts as visible, so 1 and 5 both give true.
        visible = getInt(cursor, "is_visible") != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("username", username);
        values.put("ssh_key_id", sshKeyId);
        values.put("biometric_key_id", biometricKeyId);
        // On the way out the flag is written as 1 or 0, so a stored 5 comes back as 1 after a
        // round trip.
        values.put("is_visible", visible ? 1 : 0);
        return values;
    }

    public String getUsername() {
        return username;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    /**
     * Passing null clears the link, and toContentValues then writes ssh_key_id as NULL.
     */
    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public void setBiometricKeyId(Long biometricKeyId) {
        this.biometricKeyId = biometricKeyId;
    }
}
