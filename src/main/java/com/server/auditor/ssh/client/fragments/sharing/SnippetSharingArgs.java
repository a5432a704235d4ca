/*
 * Carries the snippet ids to the sharing screen inside a Bundle. Builder makes it, toBundle writes
 * it under a single key, and fromBundle reads it back under that same key.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

/**
 * Arguments of the snippet sharing screen: the local ids of the snippets to share.
 */
public class SnippetSharingArgs {

    private static final String SNIPPET_IDS = "snippetIds";

    public final long[] snippetIds;

    private SnippetSharingArgs(long[] snippetIds) {
        // The array is stored as given, without a copy.
        this.snippetIds = snippetIds;
    }

    public static SnippetSharingArgs fromBundle(Bundle bundle) {
        // A bundle without the key gives a null array here.
        return new SnippetSharingArgs(bundle.getLongArray(SNIPPET_IDS));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLongArray(SNIPPET_IDS, snippetIds);
        return bundle;
    }

    public static class Builder {

        private final long[] snippetIds;

        public Builder(long[] snippetIds) {
            this.snippetIds = snippetIds;
        }

        public SnippetSharingArgs build() {
            return new SnippetSharingArgs(snippetIds);
        }
    }
}
