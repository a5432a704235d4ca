/*
 * Turns the picker's selection into host ids and opens the port-knocking execution screen for
 * them. The item to knock and the run button are handed in through the setters before any tap.
 * selectedHostIds expands each picked group into its stored hosts and drops repeats. run then
 * replaces the content frame and keeps the picker on the back stack.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.widget.Button;


import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.models.PortKnockingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Host list in which the hosts (or groups, for all their hosts) to knock are picked. The run
 * button opens the execution screen for them in place of the picker.
 */
public class PortKnockingHostPickerFragment extends HostPanelPickerFragment {

    private PortKnockingItem portKnockingItem;

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }

    public void setRunButton(Button runButton) {
        // The listener reads the selection only at tap time, so the button can be wired before
        // anything is picked.
        runButton.setOnClickListener(v -> run());
    }

    /** Selected hosts, and the hosts of selected groups, without repeats. */
    static List<Long> selectedHostIds(List<ListItem> selected) {
        // Order follows the selection and the first occurrence wins: host 5, then a group holding
        // hosts 5 and 7, gives [5, 7].
        List<Long> hostIds = new ArrayList<>();
        for (ListItem item : selected) {
            List<Long> ids = new ArrayList<>();
            if (item instanceof HostItem) {
                ids.add(((HostItem) item).getHost().getId());
            } else if (item instanceof GroupItem) {
                // A group adds the hosts the database lists for its id, read afresh on each call.
                for (HostDBModel host : AppServices.getInstance().getHostsDBAdapter()
                        .getItemsListByGroupId(((GroupItem) item).getGroup().getIdInDatabase())) {
                    ids.add(host.getIdInDatabase());
                }
            }
            for (Long id : ids) {
                if (!hostIds.contains(id)) {
                    hostIds.add(id);
                }
            }
        }
        return hostIds;
    }

    private void run() {
        List<Long> hostIds = selectedHostIds(adapter.getSelectedItems());
        // With nothing picked, or only empty groups, the tap does nothing and the picker stays.
        if (hostIds.isEmpty()) {
            return;
        }
        // Ends the selection mode before leaving, so the picker is not left in it when Back
        // returns here.
        actionModeHelper.finishActionMode();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PortKnockingExecutionFragment.newInstance(hostIds, portKnockingItem))
                .addToBackStack(null).commit();
    }
}
