/*
 * Carries the row id, sync status and shared flag that every row model has, and gives subclasses
 * the cursor and Parcel plumbing for them. Subclass constructors call the cursor or Parcel
 * constructor first, then read their own columns. Their toContentValues starts from this one and
 * adds to it. The id travels through the cursor and the Parcel, but it is never put into
 * ContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

/**
 * A row of one of the synced tables. Subclasses read their own columns from a cursor and write
 * them into ContentValues.
 */
public abstract class SyncableModel {

    /**
     * The three status values stored in each row's status column. Adapters compare rows against
     * STATUS_DELETED to skip deleted ones.
     */
    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_CHANGED = 1;
    public static final int STATUS_DELETED = 2;

    /**
     * Not written by toContentValues, so the id can never be overwritten through the values map.
     */
    protected long idInDatabase;
    protected int status;
    protected boolean shared;

    /**
     * Used by in-memory models: the id and status start at 0 (STATUS_SYNCED) and shared starts
     * false.
     */
    protected SyncableModel() {
    }

    /**
     * The cursor must be on a row that has _id, status and is_shared, or getColumnIndexOrThrow
     * throws. Any nonzero is_shared counts as shared.
     */
    protected SyncableModel(Cursor cursor) {
        idInDatabase = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        shared = cursor.getInt(cursor.getColumnIndexOrThrow("is_shared")) != 0;
    }

    /**
     * Reads a long, an int and an int in the same order writeSyncFields writes them. The shared
     * int is turned back into a boolean.
     */
    protected SyncableModel(Parcel in) {
        idInDatabase = in.readLong();
        status = in.readInt();
        shared = in.readInt() != 0;
    }

    protected void writeSyncFields(Parcel dest) {
        dest.writeLong(idInDatabase);
        dest.writeInt(status);
        dest.writeInt(shared ? 1 : 0);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Only status and is_shared are set here; subclasses add their own columns to this map.
        values.put("status", status);
        values.put("is_shared", shared ? 1 : 0);
        return values;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    protected static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * With a NULL column, getLong alone could not be told apart from a stored number. With isNull,
     * a NULL gives null while a stored 7 gives 7L.
     */
    protected static Long getNullableLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
