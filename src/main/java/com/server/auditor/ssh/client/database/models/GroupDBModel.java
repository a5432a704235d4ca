/*
 * Holds one row of the group table: its title and two optional links, read from a cursor and
 * written back as ContentValues. Only the title can change after loading.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class GroupDBModel extends SyncableModel {

    private String title;
    private final Long parentGroupId;
    private final Long sshConfigId;

    public GroupDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        // Both links are read through getNullableLong, so a NULL column stays null instead of
        // turning into a number, and it is written back as NULL.
        parentGroupId = getNullableLong(cursor, "parent_group_id");
        sshConfigId = getNullableLong(cursor, "ssh_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        // Starting from the parent's values puts status and is_shared in first, and this table's
        // columns are added on top.
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("parent_group_id", parentGroupId);
        values.put("ssh_config_id", sshConfigId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }
}
