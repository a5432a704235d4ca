/*
 * Holds a titled script row for port knocking. It is built from a cursor row or from the two
 * texts, and is written back through toContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class PortKnockingDBModel extends SyncableModel {

    private final String title;
    private final String script;

    /**
     * An in-memory row has id 0, status 0 (STATUS_SYNCED) and shared false until the parent's
     * setters change them.
     */
    public PortKnockingDBModel(String title, String script) {
        this.title = title;
        this.script = script;
    }

    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        script = getString(cursor, "script");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("script", script);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }
}
