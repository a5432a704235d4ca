/*
 * Reports a toggle to the row that was tapped. HostListFragment uses it to update that row's check
 * box from the new selection.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import java.util.List;

/**
 * Told which entry changed and what is selected after the change.
 */
public interface ItemSelectionCallback {
    void onItemChanged(ListItem item, List<ListItem> selectedItems);
}
