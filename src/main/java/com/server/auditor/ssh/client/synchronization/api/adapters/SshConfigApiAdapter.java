/*
 * Ties ApiAdapterAbstract to SshRemoteConfigDBModel rows kept through an SshConfigDBAdapter; all
 * operations are the inherited ones.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class SshConfigApiAdapter extends ApiAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigApiAdapter(SshConfigDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
