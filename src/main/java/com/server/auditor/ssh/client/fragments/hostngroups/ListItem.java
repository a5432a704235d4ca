/*
 * The entries of the host list. getType picks the row layout in HostListAdapter and the tap
 * handling in HostListFragment.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * An entry of the host list; its type is one of ItemType's.
 */
public interface ListItem {
    int getType();
}
