/*
 * Wraps one SnippetItem in an object whose reference to it cannot change after construction.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

public final class SnippetItemHolder {
    public final SnippetItem snippetItem;

    public SnippetItemHolder(SnippetItem snippetItem) {

        this.snippetItem = snippetItem;
    }
}
