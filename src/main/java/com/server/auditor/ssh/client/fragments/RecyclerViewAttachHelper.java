/*
 * Binds a vertical list layout to a RecyclerView on attach. On detach it drops both the layout
 * manager and the held reference, so the helper keeps no view once the screen's view is gone.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a list its layout manager while it is shown and lets go of the list afterwards.
 */
public class RecyclerViewAttachHelper {

    private RecyclerView recyclerView;

    public void attach(FragmentActivity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
    }
}
