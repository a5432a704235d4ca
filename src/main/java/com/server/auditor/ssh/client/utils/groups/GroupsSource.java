package com.server.auditor.ssh.client.utils.groups;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * The host groups that are not deleted.
 */
public class GroupsSource {

    private final GroupDBAdapter groupDBAdapter;

    public GroupsSource(GroupDBAdapter groupDBAdapter) {
        this.groupDBAdapter = groupDBAdapter;
    }

    public List<GroupDBModel> getGroups() {
        return groupDBAdapter.getItemListWhichNotDeleted();
    }
}
