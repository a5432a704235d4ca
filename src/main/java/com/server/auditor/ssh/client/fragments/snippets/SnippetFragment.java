package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

/**
 * Placeholder for the first-commit SnippetFragment (the "run snippet on" picker), which issue 12
 * [F2] brings in from src/pending with its pages; it holds only what SnippetsFragment calls.
 */
public final class SnippetFragment extends Fragment {

    private SnippetItem snippet;
    private SelectionCallback selectionCallback;

    public void setSnippetItem(SnippetItem snippet) {
        this.snippet = snippet;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public interface SelectionCallback {
        void onSessionsSelected(ArrayList<Integer> selectedSessionIds);

        void onHostsSelected(boolean closeAfterRun, ArrayList<Integer> selectedHostIds);
    }
}
