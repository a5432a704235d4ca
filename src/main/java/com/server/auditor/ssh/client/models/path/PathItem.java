/*
 * An immutable pair whose fields are public and final, so callers read them directly.
 */
package com.server.auditor.ssh.client.models.path;

/**
 * One entry of a path bar; the view showing it carries it as its tag. Id -1 is the root.
 */
public class PathItem {

    public final long id;
    public final String title;

    public PathItem(long id, String title) {
        this.id = id;
        this.title = title;
    }
}
