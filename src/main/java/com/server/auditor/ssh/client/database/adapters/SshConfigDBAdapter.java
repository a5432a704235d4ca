/*
 * Binds the generic adapter to the SSH config table, building an SshRemoteConfigDBModel from each
 * cursor row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

/**
 * The class name differs from the model it returns; rows are SshRemoteConfigDBModel objects.
 */
public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SSH_CONFIG);
    }

    @Override
    protected SshRemoteConfigDBModel fromCursor(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }
}
