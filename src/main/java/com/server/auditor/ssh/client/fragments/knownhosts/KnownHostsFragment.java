/*
 * The list takes the item handler installed through setItemHandler as its adapter. onViewCreated
 * wires the empty view and the adapter, then reloads. reload can also be called from outside, for
 * example when the handler's listener asks for a reload after a delete.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.TitleProvider;

/**
 * The known-hosts section: the hosts whose keys the user accepted, listed by the item handler.
 */
public class KnownHostsFragment extends Fragment implements TitleProvider {
    private KnownHostsItemHandler itemHandler;

    public KnownHostsFragment() {
        super(R.layout.known_hosts_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ListView list = view.findViewById(R.id.known_hosts_list);
        list.setEmptyView(view.findViewById(R.id.known_hosts_empty));
        // The handler is itself the adapter, so the notifyDataSetChanged in its reload redraws
        // this list. If no handler has been set, the list shows its empty view.
        list.setAdapter(itemHandler);
        reload();
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts_title;
    }

    public void setItemHandler(KnownHostsItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * Re-reads the known hosts; the list shows them once its view exists.
     */
    public void reload() {
        // Before a handler is set, reload does nothing.
        if (itemHandler != null) {
            itemHandler.reload();
        }
    }
}
