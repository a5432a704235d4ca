/*
 * Reads snippets from the snippet table, either as display items or as the models of one package.
 * Both paths go through the inherited row-reading helpers, with fromCursor building each model.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SNIPPET);
    }

    @Override
    protected SnippetDBModel fromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    /**
     * Wraps every row the inherited non-deleted listing returns in a SnippetItem, in the order
     * that listing gives; with no rows the result is an empty list, not null.
     */
    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> items = new ArrayList<>();
        for (SnippetDBModel model : getItemListWhichNotDeleted()) {
            items.add(new SnippetItem(model));
        }
        return items;
    }

    public List<SnippetDBModel> getSnippetModelsByPackageId(long packageId) {
        // Both values are bound as strings: with packageId 5, a row matches when package_id is 5
        // and status is anything but STATUS_DELETED (2). A row whose package_id is NULL never
        // matches, since "package_id=?" is not true for NULL.
        return query("package_id=? AND status!=?", new String[]{String.valueOf(packageId), String.valueOf(SnippetDBModel.STATUS_DELETED)});
    }
}
