/*
 * Reads SSH key rows as SshKeyDBModel objects and answers whether a live key with a given label
 * exists.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SSH_KEY);
    }

    @Override
    protected SshKeyDBModel fromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    public boolean isSshKeyExists(String label) {
        // True when at least one row has exactly this label and a status other than STATUS_DELETED
        // (2). A deleted key with the same label does not count.
        return !query("label=? AND status!=?", new String[]{label, String.valueOf(SshKeyDBModel.STATUS_DELETED)}).isEmpty();
    }
}
