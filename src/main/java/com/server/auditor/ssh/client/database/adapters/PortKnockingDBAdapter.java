/*
 * Gives the generic adapter the port knocking table and a way to turn each cursor row into a
 * PortKnockingDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.PORT_KNOCKING);
    }

    @Override
    protected PortKnockingDBModel fromCursor(Cursor cursor) {
        // The model reads its own columns, so the cursor must already sit on a row of this table.
        return new PortKnockingDBModel(cursor);
    }
}
