/*
 * Hands group deletes and edits from the host list to its owner. HostListFragment sends only the
 * groups in the selection, along with its open group.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

/**
 * What the host list asks of its owner for the selected groups. localId is the group the list
 * shows (null for the root).
 */
public interface GroupsActionsListener {

    /**
     * HostListFragment always passes false for isSshConfigGroup.
     */
    void onDeleteGroups(List<GroupDBModel> groupDBModels, Long localId, boolean isSshConfigGroup);

    void onEditGroup(GroupDBModel groupDBModel);
}
