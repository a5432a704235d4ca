/*
 * Base adapter for one table of DbOpenHelper. Subclasses only turn a cursor row into their model,
 * and all reads go through query. Deletion only sets status, so reads meant for display must
 * filter on status themselves.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table. Rows marked deleted stay until the sync takes them.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    protected final DbOpenHelper dbHelper;
    protected final String table;

    protected DbAdapterAbstract(DbOpenHelper dbHelper, String table) {
        this.dbHelper = dbHelper;
        this.table = table;
    }

    /**
     * Called once per row with the cursor on that row. It must not move the cursor, or the loop in
     * query skips rows.
     */
    protected abstract T fromCursor(Cursor cursor);

    public T getItemByLocalId(long id) {
        List<T> items = query("_id=?", new String[]{String.valueOf(id)});
        // Null when no row has that id. A row marked deleted is still returned.
        return items.isEmpty() ? null : items.get(0);
    }

    public List<T> getItemListWhichNotDeleted() {
        // Keeps synced and locally changed rows, that is, status 0 and 1.
        return query("status!=?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /**
     * Returns the new row's id, or -1 when the row could not be written.
     */
    public long insertItem(T item) {
        return dbHelper.getWritableDatabase().insert(table, null, item.toContentValues());
    }

    /**
     * Returns the number of rows written.
     */
    public int updateItem(T item) {
        // Matches by getIdInDatabase and returns 0 when no row has that id.
        return dbHelper.getWritableDatabase().update(table, item.toContentValues(), "_id=?",
                new String[]{String.valueOf(item.getIdInDatabase())});
    }

    public int markDeleted(long id) {
        ContentValues values = new ContentValues();
        values.put("status", SyncableModel.STATUS_DELETED);
        // Only status changes; the row's other columns stay for the sync.
        return dbHelper.getWritableDatabase().update(table, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Protected, which in Java also opens it to this package, for example to HostsDBAdapter. Rows
     * come in _id order, and the cursor is closed even if fromCursor throws.
     */
    protected List<T> query(String selection, String[] selectionArgs) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(table, null, selection, selectionArgs,
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        }
        return items;
    }
}
