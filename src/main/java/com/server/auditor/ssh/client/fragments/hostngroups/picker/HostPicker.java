/*
 * Inflates a tappable row that shows the chosen host. A tap pushes HostPickerListFragment into the
 * container on the back stack. That list sends the chosen host's local id back as a fragment
 * result under REQUEST_KEY. onHostResult loads that host from the hosts database adapter, shows it
 * and passes it to the listener. selectHost may be called before attachTo: the selection is kept
 * and shown once the row exists.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.models.Host;

/**
 * A "host" row for an editor. A tap opens the list of stored hosts in the container; the host
 * tapped there becomes the selection and is handed to the listener.
 */
public class HostPicker {

    public interface OnHostPickedListener {
        void onHostPicked(Host host);
    }

    /**
     * HostPickerListFragment uses these same keys, so the request and id names must match on both
     * sides.
     */
    static final String REQUEST_KEY = "host_picker_request";
    static final String HOST_ID_KEY = "host_picker_host_id";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final OnHostPickedListener listener;
    private TextView selectedHostView;
    private Host selectedHost;

    /**
     * The mode tells the full host list how it was opened; this picker only lists hosts to pick.
     */
    public HostPicker(FragmentActivity activity, FragmentManager fragmentManager, int containerId,
                      HostListFragment.Mode mode, OnHostPickedListener listener) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.listener = listener;
        // The listener is bound to the activity's lifecycle, so results are delivered only while
        // it is started and the listener is removed when it is destroyed.
        fragmentManager.setFragmentResultListener(REQUEST_KEY, activity, this::onHostResult);
    }

    public void attachTo(ViewGroup root) {
        View pickerView = LayoutInflater.from(root.getContext()).inflate(R.layout.host_picker, root, false);
        selectedHostView = pickerView.findViewById(R.id.host_picker_value);
        // The list goes on the back stack so that its popBackStack returns to the editor that
        // holds this row.
        pickerView.setOnClickListener(v -> fragmentManager.beginTransaction()
                .replace(containerId, new HostPickerListFragment())
                .addToBackStack(null)
                .commit());
        root.addView(pickerView);
        showSelectedHost();
    }

    public void selectHost(Host host) {
        selectedHost = host;
        showSelectedHost();
    }

    private void onHostResult(String requestKey, Bundle result) {
        // Bundle.getLong gives 0 when the id key is absent.
        Host host = AppServices.getInstance().getHostsDBAdapter().getItemByLocalId(result.getLong(HOST_ID_KEY));
        selectHost(host);
        listener.onHostPicked(host);
    }

    private void showSelectedHost() {
        // Until attachTo runs there is no view to update, so only the field changes.
        if (selectedHostView == null) return;
        if (selectedHost == null) {
            selectedHostView.setText(R.string.host_picker_select_host);
        } else {
            // Shows the alias, or the address when the alias is null or empty, which is the same
            // rule the host list uses.
            selectedHostView.setText(TextUtils.isEmpty(selectedHost.getAlias()) ?
                    selectedHost.getHost() : selectedHost.getAlias());
        }
    }
}
