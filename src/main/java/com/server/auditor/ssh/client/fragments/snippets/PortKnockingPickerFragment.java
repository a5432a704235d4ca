package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.PortKnockingItem;

/**
 * Placeholder for the first-commit PortKnockingPickerFragment (the host picker of a port
 * knocking), which issue 12 [F2] brings in from src/pending; it holds only what SnippetsFragment
 * calls.
 */
public class PortKnockingPickerFragment extends Fragment {

    private PortKnockingItem portKnockingItem;

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }
}
