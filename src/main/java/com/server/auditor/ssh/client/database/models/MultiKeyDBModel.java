/*
 * Holds one row with a single username column on top of the shared id, status and shared fields.
 * The username can be replaced and written back through toContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class MultiKeyDBModel extends SyncableModel {

    private String username;

    public MultiKeyDBModel(Cursor cursor) {
        super(cursor);
        // The username may be null when the column holds NULL.
        username = getString(cursor, "username");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("username", username);
        return values;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
