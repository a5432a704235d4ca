/*
 * The constructor copies the id, label and shared flag from a package model. The snippet count is
 * not in that model, so it starts at 0 and is filled in later through setSnippetsCount.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/**
 * A snippet package as the list shows it, with the number of snippets in it.
 */
public class PackageItem {

    private final long id;
    private final String label;
    private final boolean shared;
    /**
     * Mutable, and 0 until setSnippetsCount is called.
     */
    private int snippetsCount;

    public PackageItem(SnippetPackageDBModel model) {
        id = model.getIdInDatabase();
        label = model.getLabel();
        shared = model.isShared();
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isShared() {
        return shared;
    }

    public int getSnippetsCount() {
        return snippetsCount;
    }

    public void setSnippetsCount(int snippetsCount) {
        this.snippetsCount = snippetsCount;
    }
}
