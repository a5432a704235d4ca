/*
 * Reads snippet packages from their table and hands them out as PackageItem objects for display.
 * Rows become models through fromCursor, then each model is wrapped.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetPackageDBAdapter extends DbAdapterAbstract<SnippetPackageDBModel> {

    public SnippetPackageDBAdapter(DbOpenHelper dbHelper) {
        super(dbHelper, DbOpenHelper.SNIPPET_PACKAGE);
    }

    @Override
    protected SnippetPackageDBModel fromCursor(Cursor cursor) {
        return new SnippetPackageDBModel(cursor);
    }

    /**
     * Builds one PackageItem per row from the inherited non-deleted listing, keeping that
     * listing's order; with no rows it returns an empty list.
     */
    public List<PackageItem> getAllPackageItems() {
        List<PackageItem> items = new ArrayList<>();
        for (SnippetPackageDBModel model : getItemListWhichNotDeleted()) {
            items.add(new PackageItem(model));
        }
        return items;
    }
}
