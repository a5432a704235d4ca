/*
 * Holds one link between a snippet and a host. The snippet id is required and the host id is
 * optional. The link is built from a cursor row or from the two ids, and is written back through
 * toContentValues.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetHostDBModel extends SyncableModel {

    private final long snippetId;
    private final Long hostId;

    public SnippetHostDBModel(long snippetId, Long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        // snippet_id is read as a primitive long with no null check, so the row must hold a value
        // there. host_id goes through getNullableLong and may come back null.
        snippetId = cursor.getLong(cursor.getColumnIndexOrThrow("snippet_id"));
        hostId = getNullableLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("snippet_id", snippetId);
        values.put("host_id", hostId);
        return values;
    }

    public long getSnippetId() {
        return snippetId;
    }

    public Long getHostId() {
        return hostId;
    }
}
