/*
 * Holds a snippet package row, which is just a label on top of the shared sync fields. It is built
 * from a cursor or a label, and written back through toContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetPackageDBModel extends SyncableModel {

    private final String label;

    /**
     * A package made here has id 0, status 0 (STATUS_SYNCED) and shared false until the parent's
     * setters change them.
     */
    public SnippetPackageDBModel(String label) {
        this.label = label;
    }

    public SnippetPackageDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, "label");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("label", label);
        return values;
    }

    public String getLabel() {
        return label;
    }
}
