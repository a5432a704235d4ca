/*
 * Adapter for the identity table that can also list only the identities shown to the user.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

import java.util.List;

public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.IDENTITY);
    }

    @Override
    protected IdentityDBModel fromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    public int getVisibleItemsCountWhichNotDeleted() {
        // Counts by loading the full list and taking its size.
        return getVisibleItemListWhichNotDeleted().size();
    }

    public List<IdentityDBModel> getVisibleItemListWhichNotDeleted() {
        // A row must have is_visible set and must not be marked deleted. New rows are visible
        // through the column's default of 1.
        return query("is_visible!=0 AND status!=?", new String[]{String.valueOf(IdentityDBModel.STATUS_DELETED)});
    }
}
