/*
 * Wraps one host as a host-list entry. As a HostItemContainer it sorts with groups through the
 * container comparators.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Host;

public class HostItem implements ListItem, HostItemContainer {
    private final Host host;

    public HostItem(Host host) {
        this.host = host;
    }

    @Override
    public Host getHost() {
        return host;
    }

    @Override
    public int getType() {
        // This type routes a tap to HostItemHandler.onHostClick and makes Duplicate visible when
        // it is the single selected entry.
        return ItemType.Companion.getHostType();
    }
}
