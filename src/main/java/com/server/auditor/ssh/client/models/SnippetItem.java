/*
 * Holds a snippet's fixed fields (id, title, script and closeAfterRun) and three mutable ones:
 * shared, package id and execute. It can be built from raw values, from a database model, which
 * also copies shared and the package id, or as a copy of another item, which carries all seven
 * fields. It is Serializable, so every field type must stay serializable.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import java.io.Serializable;

/**
 * A snippet as the lists and the runner show it; it travels in intents.
 */
public class SnippetItem implements Serializable {

    private final long id;
    private final String title;
    private final String script;
    private final boolean closeAfterRun;
    private boolean shared;
    /**
     * Boxed, so it can be null. It stays null when the raw-values constructor is used and nothing
     * sets it afterwards.
     */
    private Long packageId;
    /**
     * Never taken from the database model. Only the copy constructor and setExecute set it.
     */
    private boolean execute;

    public SnippetItem(long id, String title, String script, boolean closeAfterRun) {
        this.id = id;
        this.title = title;
        this.script = script;
        this.closeAfterRun = closeAfterRun;
    }

    public SnippetItem(SnippetDBModel model) {
        this(model.getIdInDatabase(), model.getTitle(), model.getScript(), model.isCloseAfterRun());
        shared = model.isShared();
        packageId = model.getPackageId();
    }

    /**
     * The copy constructor. A field added to this class later has to be copied here as well, or
     * copies will lose it.
     */
    public SnippetItem(SnippetItem item) {
        this(item.id, item.title, item.script, item.closeAfterRun);
        shared = item.shared;
        packageId = item.packageId;
        execute = item.execute;
    }

    public long getId() {
        return id;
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

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }
}
