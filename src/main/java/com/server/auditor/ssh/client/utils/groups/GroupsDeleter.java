/*
 * Deletes a batch of host groups. It marks them one by one in the database, starts one full sync,
 * then tells the group listener.
 */
package com.server.auditor.ssh.client.utils.groups;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemHandler;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.List;

/**
 * Deletes host groups: each is marked deleted for the sync, the sync starts, and the listener
 * shows the group localId again (null for the root) so the list loses them.
 */
public class GroupsDeleter {

    private final HostItemHandler.GroupListener groupListener;
    private final SyncServiceHelper syncServiceHelper;

    public GroupsDeleter(Activity activity, HostItemHandler.GroupListener groupListener,
                         SyncServiceHelper syncServiceHelper) {
        this.groupListener = groupListener;
        this.syncServiceHelper = syncServiceHelper;
    }

    public void deleteGroups(List<GroupDBModel> groups, Long localId, boolean isSshConfigGroup) {
        GroupDBAdapter groupDBAdapter = AppServices.getInstance().getGroupDBAdapter();
        for (GroupDBModel group : groups) {
            // Rows are only marked, not removed, so the sync can send the deletions. An empty list
            // marks nothing but still starts the sync and the listener call.
            groupDBAdapter.markDeleted(group.getIdInDatabase());
        }
        // One sync after the loop covers every group in the batch.
        syncServiceHelper.startFullSync();
        // Called last, after the marks, so the reloaded list no longer shows the deleted groups.
        groupListener.onGroupChanged(localId);
    }
}
