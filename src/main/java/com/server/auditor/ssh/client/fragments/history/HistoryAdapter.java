/*
 * Feeds a recycler list of connection history made of host rows, text headers and an optional
 * loading footer, all drawn from one list of HistoryEntry values whose view type picks the holder.
 * getItemCount, getItemViewType and onBindViewHolder agree that the position just past the list is
 * the footer when loadingVisible is set, and the footer holder reads that same flag each time it
 * is bound. Stable ids come from host ids, from header text hashes, or from one fixed value for
 * the footer.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.viewholders.BaseHeaderViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.BaseTextViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.BaseViewHolder;
import com.server.auditor.ssh.client.icons.OsIcons;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sftp.adapters.BaseItemAdapter;
import com.server.auditor.ssh.client.utils.DateConverter;
import com.server.auditor.ssh.client.utils.UriUtils;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseItemAdapter<BaseViewHolder<HistoryAdapter.HistoryEntry>> {

    /**
     * The caller's own list is kept by reference, so whatever it holds at bind time is what gets
     * shown.
     */
    private final List<HistoryEntry> items;
    private long lastId;
    /**
     * When true, one extra footer row follows the entries.
     */
    private boolean loadingVisible;
    private final GroupItemActionListener hostGroupsListener;

    public HistoryAdapter(List<HistoryEntry> items,
                          GroupItemActionListener hostGroupsListener) {
        this.items = items;
        this.hostGroupsListener = hostGroupsListener;
        // With stable ids turned on, getItemId has to return the same id for the same entry across
        // updates.
        setHasStableIds(true);
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isLoadingVisible() {
        return loadingVisible;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HistoryEntry> holder,
                                     int position) {
        // Positions past the list belong to the loading footer, which has no entry, so it is bound
        // with null and unselected.
        if (position < items.size()) {
            holder.bind(items.get(position), isSelected(position));
        } else {
            holder.bind(null, false);
        }
    }

    @Override
    public BaseViewHolder<HistoryEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // -1 and -2 match HistoryEntry's header and footer codes, and any other type, in practice
        // 1, gets a host row.
        if (viewType == -1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.header,
                    parent, false));
        } else if (viewType == -2) {
            return new LoadingViewHolder(inflater.inflate(R.layout.layout_loading_item,
                    parent, false));
        } else {
            return new HistoryItemViewHolder(inflater.inflate(R.layout.history_item,
                    parent, false), hostGroupsListener);
        }
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;
    }

    @Override
    public int getItemCount() {
        // Example: three entries with the footer shown give a count of 4, and position 3 is the
        // footer.
        return items.size() + (loadingVisible ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        int viewType = getItemViewType(position);
        // Host rows prefer the server-side id and fall back to the local database id when no
        // remote id is set.
        if (viewType == 1) {
            return items.get(position).host.getRemoteId() != null ? items.get(position).host.getRemoteId() :
                    items.get(position).host.getId();
        } else if (viewType == -2) {
            // The footer always gets this single fixed id.
            return Long.MAX_VALUE;
        } else {
            // Headers use the hash of their text, so two headers with equal text share an id.
            return items.get(position).alias.hashCode();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This is checked first because items.get(items.size()) would be out of range; the
        // position exists only while the footer is counted.
        if (position == items.size()) {
            return -2;
        } else {
            return items.get(position).getViewType();
        }
    }

    /**
     * One list row: a used host, or, when there is no host, a header whose text is in alias.
     */
    static class HistoryEntry {

        UsedHost host;
        String alias;

        HistoryEntry(UsedHost host) {
            this.host = host;
        }

        HistoryEntry(String alias) {
            this.alias = alias;
        }

        // 1: host item, -1: header, -2: loading footer
        public int getViewType() {
            if (host != null) {
                return 1;
            } else {
                // An entry with neither a host nor alias text is treated as a footer too, and
                // getItemId then gives it the footer's fixed id.
                if (TextUtils.isEmpty(alias)) {
                    return -2;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HistoryEntry that = (HistoryEntry) o;

            // Host and alias are compared null-safely, and hashCode combines the same two fields
            // so that equal entries hash equally.
            if (host != null ? !host.equals(that.host) : that.host != null) return false;
            return alias != null ? alias.equals(that.alias) : that.alias == null;

        }

        @Override
        public int hashCode() {
            int result = host != null ? host.hashCode() : 0;
            result = 31 * result + (alias != null ? alias.hashCode() : 0);
            return result;
        }
    }

    static class HeaderViewHolder extends BaseHeaderViewHolder<HistoryEntry> {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(HistoryEntry item, boolean forceUnselected) {
            getHeaderTextView().setText(item.alias);
        }
    }

    private static class HistoryItemViewHolder extends BaseTextViewHolder<HistoryEntry> {

        TextView dateView;
        TextView timeView;

        HistoryItemViewHolder(final View itemView,
                              GroupItemActionListener callback) {
            super(itemView, callback);
            dateView = itemView.findViewById(R.id.text_date);
            timeView = itemView.findViewById(R.id.text_time);
        }

        @Override
        protected void bindContent(HistoryEntry item, boolean forceUnselected) {
            UsedHost host = item.host;
            URI uri = host.getUri();
            // A host without a URI gets an empty address, so its title is blank when its alias is
            // empty as well.
            String longAddress = uri != null ?
                    UriUtils.toLongAddress(uri) : "";

            if (TextUtils.isEmpty(host.getAlias())) {
                getTitleView().setText(longAddress);
            } else {
                getTitleView().setText(host.getAlias());
            }

            // Local connections use the fixed local icon, while others pick one from the host's OS
            // model type.
            if (host.getType() != ConnectionType.local) {
                getIconView().setImageDrawable(OsIcons.fromOsModelType(host.getOsModelType()).getDrawable(getIconView().getContext()));
            } else {
                getIconView().setImageDrawable(OsIcons.LOCAL.getDrawable(getIconView().getContext()));
            }

            // The row shows the host's creation time as a date and a time, formatted with
            // Android's formatters for the device's locale and clock settings.
            Date date = DateConverter.toDate(host.getCreatedAt());
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(getIconView().getContext());
            String dateStr = dateFormat.format(date);
            String timeStr = DateUtils.formatDateTime(getIconView().getContext(), date.getTime(), DateUtils.FORMAT_SHOW_TIME);

            dateView.setText(dateStr);
            timeView.setText(timeStr);

            // These are set on every bind so that a reused view always shows this layout.
            getSubtitleView().setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This class is not static because each bind reads the adapter's loadingVisible flag through
     * isLoadingVisible().
     */
    private class LoadingViewHolder extends BaseViewHolder<HistoryAdapter.HistoryEntry> {

        View progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }

        @Override
        public void bind(HistoryEntry item,
                         boolean forceUnselected) {
            if (isLoadingVisible()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
