package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

public class SnippetPackageDBAdapter extends DbAdapterAbstract<SnippetPackageDBModel> {

    public SnippetPackageDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SNIPPET_PACKAGE);
    }

    @Override
    protected SnippetPackageDBModel fromCursor(Cursor cursor) {
        return new SnippetPackageDBModel(cursor);
    }
}
