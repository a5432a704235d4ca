/*
 * Ties the host list's selection to an action panel. A host tap starts action mode, and creating
 * or ending action mode tells the PanelListener to show or dismiss the panel. setPanelListener
 * must be called before any selection starts, since both action-mode callbacks use the listener.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemSelectionCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemType;

/**
 * Host list of the snippet pickers: a host tap starts the selection, and the panel shows while
 * a selection is going on.
 */
public abstract class HostPanelPickerFragment extends HostListFragment {

    private PanelListener panelListener;

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /** A host tap selects it; a group tap opens the group unless a selection is going on. */
    @Override
    public void onItemClicked(int position, ItemSelectionCallback callback) {
        // Only the first host tap starts action mode; once it is on, taps go straight to the base
        // list.
        if (!actionModeHelper.isActionModeStarted() && items.get(position).getType() == ItemType.Companion.getHostType()) {
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        // The base list still handles every tap, so a host tap reaches it after the selection is
        // already under way.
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
        // The base handling runs before the panel is dismissed.
        super.onDestroyActionMode(mode);
        panelListener.onDismiss();
    }
}
