/*
 * Reads rows of the snippet-host link table as SnippetHostDBModel objects. Callers choose which
 * rows by handing in their own SQL condition.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import java.util.List;

public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SNIPPET_HOST);
    }

    @Override
    protected SnippetHostDBModel fromCursor(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }

    /**
     * whereClause is a complete SQL condition given by the caller.
     */
    public List<SnippetHostDBModel> getItemList(String whereClause) {
        // No selection arguments are bound, so every value the condition tests must already be
        // written into the clause text.
        return query(whereClause, null);
    }
}
