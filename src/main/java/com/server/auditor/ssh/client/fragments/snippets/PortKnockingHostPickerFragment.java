package com.server.auditor.ssh.client.fragments.snippets;

import android.view.Menu;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemSelectionCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemType;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.models.PortKnockingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Host list in which the hosts (or groups, for all their hosts) to knock are picked. The run
 * button opens the execution screen for them in place of the picker.
 */
public class PortKnockingHostPickerFragment extends HostListFragment {

    private PanelListener panelListener;
    private PortKnockingItem portKnockingItem;

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }

    public void setRunButton(Button runButton) {
        runButton.setOnClickListener(v -> run());
    }

    /** Selected hosts, and the hosts of selected groups, without repeats. */
    static List<Long> selectedHostIds(List<ListItem> selected) {
        List<Long> hostIds = new ArrayList<>();
        for (ListItem item : selected) {
            List<Long> ids = new ArrayList<>();
            if (item instanceof HostItem) {
                ids.add(((HostItem) item).getHost().getId());
            } else if (item instanceof GroupItem) {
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
        if (hostIds.isEmpty()) {
            return;
        }
        actionModeHelper.finishActionMode();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PortKnockingExecutionFragment.newInstance(hostIds, portKnockingItem))
                .addToBackStack(null).commit();
    }

    /** A host tap selects it; a group tap opens the group unless a selection is going on. */
    @Override
    public void onItemClicked(int position, ItemSelectionCallback callback) {
        if (!actionModeHelper.isActionModeStarted() && items.get(position).getType() == ItemType.Companion.getHostType()) {
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        super.onItemClicked(position, callback);
    }

    @Override
    protected boolean isSelectionModeEnabled() {
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        panelListener.show();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        panelListener.onDismiss();
    }
}
