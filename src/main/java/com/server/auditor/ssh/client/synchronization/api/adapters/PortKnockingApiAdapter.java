/*
 * Ties ApiAdapterAbstract to PortKnockingDBModel rows; its constructor takes a
 * PortKnockingDBAdapter, and it adds no behaviour of its own.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingApiAdapter extends ApiAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingApiAdapter(PortKnockingDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
