/*
 * Adapter for the host_group table that builds a GroupDBModel from each row. HostsDBAdapter uses
 * it to attach groups to hosts.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.GROUP);
    }

    @Override
    protected GroupDBModel fromCursor(Cursor cursor) {
        return new GroupDBModel(cursor);
    }
}
