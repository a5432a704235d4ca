/*
 * An immutable pair of a key's local id and its label.
 */
package com.server.auditor.ssh.client.keymanager;

/**
 * A key as listed: its local database id and its label.
 */
public class SshKeyInfo {
    private final int id;
    private final String label;

    public SshKeyInfo(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
