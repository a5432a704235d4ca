/*
 * Finds hosts by their local database id by passing the call straight to the injected hosts
 * adapter; it keeps no state of its own.
 */
package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.Host;

public class HostsRepository {

    private final HostsDBAdapter hostsDBAdapter;

    public HostsRepository(HostsDBAdapter hostsDBAdapter) {
        this.hostsDBAdapter = hostsDBAdapter;
    }

    /**
     * Null when no host has this local id.
     */
    public Host getHostById(long id) {
        return hostsDBAdapter.getItemByLocalId(id);
    }
}
