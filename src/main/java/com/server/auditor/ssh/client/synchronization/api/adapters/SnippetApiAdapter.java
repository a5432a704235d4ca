/*
 * Ties ApiAdapterAbstract to SnippetDBModel rows through a SnippetDBAdapter; post, put and delete
 * are the base versions.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel> {

    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
