/*
 * Callbacks from the snippets list for editing a snippet or a port knocking by its id, plus an
 * optional one after deletion.
 */
package com.server.auditor.ssh.client.fragments.snippets;

/**
 * Told by the snippets list when the user edits a snippet or a port knocking and after items were
 * deleted.
 */
public interface SnippetsItemListener {
    void onSnippetClick(long id);

    void onPortKnockingClick(long id);

    default void onItemsDeleted() {
    }
}
