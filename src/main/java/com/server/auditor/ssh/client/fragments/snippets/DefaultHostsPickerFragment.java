/*
 * Marks a snippet's linked hosts as selected in the host list and returns the picked ids through
 * the callback. setSnippetHosts and setPickerCallback are meant to be called before the picker is
 * shown. The preselection runs once, after the first resume, and starts action mode when any host
 * matched, so the panel shows already filled.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

/**
 * Host list in which a snippet's default hosts are picked. Its current default hosts start
 * selected; the action button hands the picked host ids to the editor's callback.
 */
public class DefaultHostsPickerFragment extends HostPanelPickerFragment {

    private boolean defaultHostsOnly;
    private Mode listMode;
    /**
     * Links whose hosts are preselected; null means nothing is preselected.
     */
    private List<SnippetHostDBModel> snippetHosts;
    private SnippetItem snippetItem;
    private CreateSnippet.OnHostsPickedListener pickerCallback;
    /**
     * Guards the preselection. Because toggleSelection flips a row, running it again on a later
     * resume would unselect those hosts.
     */
    private boolean firstResume = true;

    public void setDefaultHostsOnly(boolean defaultHostsOnly) {
        this.defaultHostsOnly = defaultHostsOnly;
    }

    public void setListMode(Mode listMode) {
        this.listMode = listMode;
    }

    public void setSnippetHosts(List<SnippetHostDBModel> snippetHosts) {
        this.snippetHosts = snippetHosts;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public void setPickerCallback(CreateSnippet.OnHostsPickedListener pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    /** In default-hosts-only mode the picker is its own screen, so picking also goes back. */
    public void setActionButton(Button actionButton) {
        actionButton.setOnClickListener(v -> {
            // The ids come from the rows selected at the moment of the tap, so hosts the user
            // unselected are left out.
            pickerCallback.onHostsPicked(PortKnockingHostPickerFragment.selectedHostIds(adapter.getSelectedItems()));
            if (defaultHostsOnly) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void selectSnippetHosts() {
        if (snippetHosts == null) {
            return;
        }
        // Example: the items are a group, then hosts 4 and 9, and the links name host 9. Only
        // position 2 is toggled.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HostItem) {
                long id = ((HostItem) items.get(i)).getHost().getId();
                for (SnippetHostDBModel snippetHost : snippetHosts) {
                    // Links without a host id match nothing. The break stops after the first
                    // match, so a host linked twice is toggled once rather than back off.
                    if (snippetHost.getHostId() != null && snippetHost.getHostId() == id) {
                        adapter.toggleSelection(i);
                        break;
                    }
                }
            }
        }
        // Action mode starts only if something matched.
        if (adapter.getSelectedCount() > 0) {
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // Posted to the list view, so it runs after onResume returns rather than inside it.
            recyclerView.post(this::selectSnippetHosts);
        }
    }
}
