/*
 * Holds an SSH config row: a mosh flag, an optional identity link and an optional startup snippet
 * link. The row is built from a cursor, and only the startup snippet can change afterwards.
 * toContentValues writes the flag as 1 or 0 and the links as ids or NULL.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.SyncableModel;

public class SshRemoteConfigDBModel extends SyncableModel {

    private final boolean useMosh;
    private final Long identityId;
    private Long startupSnippetId;

    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        // Any nonzero use_mosh value turns mosh on. It is written back as 1, so a stored 3 becomes
        // 1 after a round trip.
        useMosh = getInt(cursor, "use_mosh") != 0;
        identityId = getNullableLong(cursor, "identity_id");
        // Both links stay null when their column is NULL, and they go back out as NULL.
        startupSnippetId = getNullableLong(cursor, "startup_snippet_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("use_mosh", useMosh ? 1 : 0);
        values.put("identity_id", identityId);
        values.put("startup_snippet_id", startupSnippetId);
        return values;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    /**
     * Passing null removes the startup snippet, and the next write stores NULL.
     */
    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }
}
