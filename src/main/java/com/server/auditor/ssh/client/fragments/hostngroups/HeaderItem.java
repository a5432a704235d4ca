/*
 * A section title row in the host list. HostListFragment adds one above the groups and one above
 * the hosts, and only when that section has entries.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public class HeaderItem implements ListItem {
    private final String headerText;

    public HeaderItem(String headerText) {
        this.headerText = headerText;
    }

    public String getHeaderText() {
        return headerText;
    }

    @Override
    public int getType() {
        // Header rows get HeaderViewHolder and no selection check box.
        return ItemType.Companion.getHeaderType();
    }
}
