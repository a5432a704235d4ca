/*
 * HostListFragment's selection callback calls updateSelection with animated true after each
 * toggle. It passes whether this row's item is now among the selected items.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * The row a GroupItemActionListener is told about; the listener reports the row's new selection
 * state back through it.
 */
public interface GroupListItem {
    void updateSelection(boolean selected, boolean animated);
}
