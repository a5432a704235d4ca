/*
 * Lists every stored host as a single line and returns the tapped host's local id to HostPicker.
 * The id travels as a fragment result on the parent fragment manager, which is the manager
 * HostPicker listens on and committed this fragment with. The fragment then pops itself off the
 * back stack.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored hosts, by alias (or address). A tap hands the host's id back to the HostPicker and
 * closes the list.
 */
public class HostPickerListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.host_picker_list, container, false);
        // The list is kept so a tapped position maps back to its host, because the titles are
        // built in the same order.
        List<Host> hosts = AppServices.getInstance().getHostsDBAdapter().getItemsForBaseAdapter();
        List<String> titles = new ArrayList<>();
        for (Host host : hosts) {
            titles.add(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
        }
        ListView listView = view.findViewById(R.id.host_picker_list);
        // The empty view shows when there are no stored hosts.
        listView.setEmptyView(view.findViewById(R.id.host_picker_empty));
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Bundle result = new Bundle();
            result.putLong(HostPicker.HOST_ID_KEY, hosts.get(position).getId());
            // The result is set before the pop, so HostPicker receives it once the editor is
            // started again.
            getParentFragmentManager().setFragmentResult(HostPicker.REQUEST_KEY, result);
            getParentFragmentManager().popBackStack();
        });
        return view;
    }
}
