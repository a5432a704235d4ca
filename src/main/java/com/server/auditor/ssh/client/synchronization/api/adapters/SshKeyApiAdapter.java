/*
 * Ties ApiAdapterAbstract to SshKeyDBModel rows through an SshKeyDBAdapter; post, put and delete
 * are inherited.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyApiAdapter extends ApiAdapterAbstract<SshKeyDBModel> {

    public SshKeyApiAdapter(SshKeyDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
