/*
 * Wraps one group as a host-list entry. As a GroupItemContainer it can be sorted by the container
 * comparators alongside hosts.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class GroupItem implements ListItem, GroupItemContainer {
    private final GroupDBModel group;

    public GroupItem(GroupDBModel group) {
        this.group = group;
    }

    @Override
    public GroupDBModel getGroup() {
        return group;
    }

    @Override
    public int getType() {
        // HostListAdapter and HostListFragment use this type value to pick the row layout and to
        // treat a tap as opening the group.
        return ItemType.Companion.getGroupType();
    }
}
