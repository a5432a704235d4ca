package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * A list entry that holds a group or a host, as the container comparators see it.
 */
public interface ItemContainer {
}
