/*
 * Builds a copy of a snippet under a title that no stored snippet has and passes it to the
 * callback, which does the storing; nothing is written here.
 */
package com.server.auditor.ssh.client.snippets;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes a copy of a snippet under a free title ("title (1)", "title (2)", ...) and hands it to
 * the callback to store.
 */
public class SnippetDuplicator {

    public interface Callback {
        void onSnippetDuplicate(SnippetItem item);
    }

    private final SnippetDBAdapter snippetDBAdapter;
    private final Callback callback;

    public SnippetDuplicator(SnippetDBAdapter snippetDBAdapter, Callback callback) {
        this.snippetDBAdapter = snippetDBAdapter;
        this.callback = callback;
    }

    public void duplicate(SnippetItem item) {
        Set<String> titles = new HashSet<>();
        for (SnippetItem snippet : snippetDBAdapter.getAllSnippetItems()) {
            titles.add(snippet.getTitle());
        }
        String title;
        int n = 1;
        // Tries suffixes from 1 upward: with "ls (1)" and "ls (2)" already stored, both are
        // skipped and "ls (3)" is chosen. A suffix is always added, even when the plain title is
        // free.
        do {
            title = item.getTitle() + " (" + n++ + ")";
        } while (titles.contains(title));
        SnippetItem copy = new SnippetItem(item.getId(), title, item.getScript(), item.isCloseAfterRun());
        copy.setShared(item.isShared());
        copy.setPackageId(item.getPackageId());
        callback.onSnippetDuplicate(copy);
    }
}
