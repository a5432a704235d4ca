/*
 * Base of the provider import result screens. It reads matching arrays of titles and addresses
 * from its arguments. On first creation it inserts one ssh host per address with changed status
 * and starts a full sync. Subclasses only supply the message ids for one host and for many hosts.
 */
package com.server.auditor.ssh.client.iaas.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * Imports the hosts a cloud provider listed (titles and addresses in the arguments) as ssh hosts
 * marked for sync, starts a sync, and shows how many were imported with the provider's message.
 */
public abstract class IaasImportBaseFragment extends Fragment {

    /**
     * Titles and addresses are paired by index, so both arrays must be present, with at least as
     * many titles as addresses.
     */
    public static final String ARG_TITLES = "iaas_import_titles";
    public static final String ARG_ADDRESSES = "iaas_import_addresses";

    protected abstract int getOneHostMessageId();

    protected abstract int getManyHostsMessageId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iaas_import_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] titles = requireArguments().getStringArray(ARG_TITLES);
        String[] addresses = requireArguments().getStringArray(ARG_ADDRESSES);
        // A non-null saved state means the view is being recreated and the hosts were already
        // inserted, so skipping here avoids duplicates.
        if (savedInstanceState == null) {
            HostsDBAdapter hostsDBAdapter = AppServices.getInstance().getHostsDBAdapter();
            for (int i = 0; i < addresses.length; i++) {
                HostDBModel host = new HostDBModel(titles[i], addresses[i], ConnectionType.ssh.name());
                // The changed status marks each new host for the sync started after the loop.
                host.setStatus(SyncableModel.STATUS_CHANGED);
                hostsDBAdapter.insertItem(host);
            }
            AppServices.getInstance().getSyncServiceHelper().startFullSync();
        }
        TextView result = view.findViewById(R.id.iaas_import_result);
        // Exactly one address uses the one-host message. Any other count, zero included, formats
        // the many-hosts message with the count; for example, 3 hosts give the many-hosts message
        // with 3.
        result.setText(addresses.length == 1 ? getString(getOneHostMessageId())
                : getString(getManyHostsMessageId(), addresses.length));
    }
}
