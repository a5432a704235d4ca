/*
 * Holds one snippet row: a title, a script, a close-after-run flag and an optional package link.
 * Snippets come from a cursor or are built in memory from the three fixed fields. Only the package
 * link can change afterwards. toContentValues writes everything back, with the flag as 1 or 0.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetDBModel extends SyncableModel {

    private final String title;
    private final String script;
    private final boolean closeAfterRun;
    private Long packageId;

    /**
     * No package is set here, so packageId is null and is written as NULL until setPackageId is
     * called.
     */
    public SnippetDBModel(String title, String script, boolean closeAfterRun) {
        this.title = title;
        this.script = script;
        this.closeAfterRun = closeAfterRun;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        script = getString(cursor, "script");
        // Any nonzero stored value means true, so 1 and 2 both turn on close-after-run.
        closeAfterRun = getInt(cursor, "close_after_run") != 0;
        packageId = getNullableLong(cursor, "package_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("script", script);
        values.put("close_after_run", closeAfterRun ? 1 : 0);
        // A null packageId is written as SQL NULL. Such a row is then never matched by a
        // "package_id=?" lookup.
        values.put("package_id", packageId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }

    public boolean isCloseAfterRun() {
        return closeAfterRun;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }
}
