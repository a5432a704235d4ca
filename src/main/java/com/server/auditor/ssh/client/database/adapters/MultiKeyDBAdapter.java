/*
 * Adapter for the multi_key table that builds a MultiKeyDBModel from each row. Its reads and
 * writes come from DbAdapterAbstract.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;

public class MultiKeyDBAdapter extends DbAdapterAbstract<MultiKeyDBModel> {

    public MultiKeyDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.MULTI_KEY);
    }

    @Override
    protected MultiKeyDBModel fromCursor(Cursor cursor) {
        return new MultiKeyDBModel(cursor);
    }
}
