/*
 * Holds one row of the host table: alias, address and type, plus an optional OS name, group, SSH
 * config and interaction date. A host is built either from a cursor row or, with only the three
 * text fields, in memory. Only alias and address can change after construction. toContentValues
 * writes every field back under its column name.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class HostDBModel extends SyncableModel {

    private String alias;
    private String address;
    private final String type;
    private final String osName;
    private final Long groupId;
    private final Long sshConfigId;
    private final String interactionDate;

    /**
     * This path calls the parent's no-argument constructor, so the id is 0, the status is 0
     * (STATUS_SYNCED) and shared is false until the setters change them. The four other fields are
     * fixed at null.
     */
    public HostDBModel(String alias, String address, String type) {
        this.alias = alias;
        this.address = address;
        this.type = type;
        osName = null;
        groupId = null;
        sshConfigId = null;
        interactionDate = null;
    }

    /**
     * The cursor must carry all seven columns plus _id, status and is_shared. Otherwise
     * getColumnIndexOrThrow raises an IllegalArgumentException.
     */
    public HostDBModel(Cursor cursor) {
        super(cursor);
        alias = getString(cursor, "alias");
        address = getString(cursor, "address");
        type = getString(cursor, "type");
        osName = getString(cursor, "os_name");
        // group_id and ssh_config_id can be NULL, and they are kept as null rather than 0.
        groupId = getNullableLong(cursor, "group_id");
        sshConfigId = getNullableLong(cursor, "ssh_config_id");
        interactionDate = getString(cursor, "interaction_date");
    }

    @Override
    public ContentValues toContentValues() {
        // Null fields are stored as SQL NULL, so a host built from three strings writes NULL for
        // os_name, group_id, ssh_config_id and interaction_date.
        ContentValues values = super.toContentValues();
        values.put("alias", alias);
        values.put("address", address);
        values.put("type", type);
        values.put("os_name", osName);
        values.put("group_id", groupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("interaction_date", interactionDate);
        return values;
    }

    public String getAlias() {
        return alias;
    }

    public String getAddress() {
        return address;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public String getOsName() {
        return osName;
    }

    public Long getGroupId() {
        return groupId;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public String getInteractionDate() {
        return interactionDate;
    }
}
