/*
 * Adapts the fragment's entry list to RecyclerView rows. HostListFragment passes its own items
 * list, refills it in place and then notifies this adapter. Selection positions are kept by the
 * BaseItemAdapter base. Headers get a HeaderViewHolder. Groups and hosts share one holder that
 * fills title, subtitle and icon by entry kind and sends taps to the GroupItemActionListener.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.viewholders.BaseTextViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.BaseViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.HeaderViewHolder;
import com.server.auditor.ssh.client.icons.OsIcons;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.BaseItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host list's rows: headers, groups and hosts. Group and host rows show their check only while
 * selection is enabled.
 */
public class HostListAdapter extends BaseItemAdapter<RecyclerView.ViewHolder> {

    /**
     * This is the same list object the fragment rebuilds; positions index straight into it.
     */
    private final List<ListItem> items;
    private final GroupItemActionListener listener;
    private boolean selectionEnabled;

    public HostListAdapter(List<ListItem> items, GroupItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public ListItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Maps each selected position back to its entry in the current list. The positions must come
     * from the current list contents, which is why the fragment clears the selection on every
     * reload.
     */
    public List<ListItem> getSelectedItems() {
        List<ListItem> selected = new ArrayList<>();
        for (int position : getSelectedPositions()) {
            selected.add(items.get(position));
        }
        return selected;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        // Rebinds every row so that each row's check box is shown or hidden at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only headers get their own holder; group and host view types both fall through to
        // HostGroupViewHolder.
        if (viewType == ItemType.Companion.getHeaderType()) {
            return new HeaderViewHolder(inflater.inflate(R.layout.header, parent, false), null);
        }
        // Every group and host row reports taps and long presses to the listener, which is
        // HostListFragment.
        return new HostGroupViewHolder(inflater.inflate(R.layout.host_item, parent, false), listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(items.get(position), isSelected(position));
        View check = holder.itemView.findViewById(R.id.swivel_check);
        // Header rows may not contain the check view, so a missing view is skipped.
        if (check != null) {
            check.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        }
    }

    private static class HostGroupViewHolder extends BaseTextViewHolder<ListItem> {

        HostGroupViewHolder(View itemView, GroupItemActionListener listener) {
            super(itemView, listener);
        }

        @Override
        protected void bindContent(ListItem item, boolean forceUnselected) {
            // Any other entry reaching this holder is taken to be a HostItem, because headers
            // never get this holder.
            if (item instanceof GroupItem) {
                GroupDBModel group = ((GroupItem) item).getGroup();
                getTitleView().setText(group.getTitle());
                getSubtitleView().setText(R.string.hosts_group_subtitle);
                getIconView().setImageResource(R.drawable.ic_host_group);
            } else {
                Host host = ((HostItem) item).getHost();
                getTitleView().setText(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
                getSubtitleView().setText(host.getHost());
                getIconView().setImageDrawable(OsIcons.fromOsModelType(host.getOsModelType())
                        .getDrawable(itemView.getContext()));
            }
        }
    }
}
