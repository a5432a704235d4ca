/*
 * Ties ApiAdapterAbstract to SnippetPackageDBModel rows; the constructor requires a
 * SnippetPackageDBAdapter, and nothing is overridden.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

public class SnippetPackageApiAdapter extends ApiAdapterAbstract<SnippetPackageDBModel> {

    public SnippetPackageApiAdapter(SnippetPackageDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
