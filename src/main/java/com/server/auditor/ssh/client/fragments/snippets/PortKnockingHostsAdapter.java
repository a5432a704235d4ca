/*
 * Binds a list of KnockingHostState objects to host cards for the port-knocking run screen. The
 * list is the caller's own object, kept by reference, so the caller changes it and calls
 * notifyDataSetChanged, and item ids are the host ids, marked stable. Each card shows the host's
 * header text and OS icon, plus a progress outline and an action label whose look depends on the
 * running and connected flags. Taps on that label go to the GroupItemActionListener with the
 * card's position.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.viewholders.BaseViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.SelectableViewHolder;
import com.server.auditor.ssh.client.icons.OsIcons;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.BaseItemAdapter;
import com.server.auditor.ssh.client.utils.tags.TagHelper;
import com.server.auditor.ssh.client.widget.DashRectangleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortKnockingHostsAdapter extends BaseItemAdapter<BaseViewHolder<PortKnockingHostsAdapter.KnockingHostState>> {
    private View emptyView;
    private TagHelper hostTagHelper;
    private List<KnockingHostState> hostStates = new ArrayList<>();
    private long animationDuration = 300;
    /**
     * Handed to every HostViewHolder, which reports label taps to it as onItemSelected(position,
     * null).
     */
    private final GroupItemActionListener listener;

    /**
     * Per-host progress that the execution fragment writes from the knocking callbacks and this
     * adapter reads on bind. The running and connected flags together give the card's look:
     * running means in progress, not running and connected means success, and not running and not
     * connected binds as an error. That last pair is also the starting value.
     */
    public static class KnockingHostState {
        /**
         * Null until the knocking code reports its job.
         */
        private kotlinx.coroutines.Job job = null;
        private boolean running = false;
        private boolean connected = false;
        private int knockedCount = 0;
        private int totalCount = 0;

        public Host host;

        public kotlinx.coroutines.Job getJob() {
            return job;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof KnockingHostState)) {
                return false;
            }
            KnockingHostState other = (KnockingHostState) o;
            boolean isEqualHosts = host != null && host.equals(other.host);
            return super.equals(o) && other.getViewType() == getViewType() && isEqualHosts;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setKnockedCount(int knockedCount) {
            this.knockedCount = knockedCount;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void setJob(kotlinx.coroutines.Job job) {
            this.job = job;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public KnockingHostState(Host host) {
            this.host = host;
        }

        /**
         * Every state uses view type 0, so the adapter has one kind of card.
         */
        public int getViewType() { return 0; }
    }

    private static class HostViewHolder extends SelectableViewHolder<KnockingHostState> {
        View clickableLayout;
        TextView additionalInfoView;
        TextView headerText;
        TextView footerText;
        ImageView imageView;
        DashRectangleView progressView;
        TagHelper tagHelper;

        /**
         * Skips the call when the holder no longer has a binding adapter position.
         */
        private void onAdditionalInfoClicked(final GroupItemActionListener listener, View view) {
            final int position = getBindingAdapterPosition();
            if (listener != null && (position != RecyclerView.NO_POSITION)) {
                listener.onItemSelected(position, null);
            }
        }

        HostViewHolder(View v, final GroupItemActionListener listener) {
            super(v, listener);
            clickableLayout = v.findViewById(R.id.clickable_layout);
            // Drops any click listener already set on clickable_layout, and taps are routed
            // through the additional-info label below.
            clickableLayout.setOnClickListener(null);

            tagHelper = new TagHelper();

            additionalInfoView = v.findViewById(R.id.additional_clickable_info);
            additionalInfoView.setOnClickListener((view) -> onAdditionalInfoClicked(listener, view));
            headerText = v.findViewById(R.id.header_text);
            footerText = v.findViewById(R.id.footer_text);
            imageView = v.findViewById(R.id.imageView);
            progressView = v.findViewById(R.id.round_rect_progress);
        }

        @Override
        protected void bindItem(KnockingHostState state, boolean isSelected) {
            Context context = itemView.getContext();
            Host host = state.host;
            SpannableStringBuilder ssb = new SpannableStringBuilder(host.getHeaderText());

            headerText.setText(ssb);
            imageView.setImageDrawable(OsIcons.fromOsModelType(host.getOsModelType()).getDrawable(context));
            footerText.setText(host.getHeaderText());
            progressView.setVisibility(View.VISIBLE);

            if (state.running) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setIndeterminate(true);
                additionalInfoView.setText(additionalInfoView.getContext().getText(R.string.cancel).toString().toUpperCase());
                additionalInfoView.setVisibility(View.VISIBLE);
                String progress = String.format(Locale.ENGLISH, "Knocked %d from %d", state.knockedCount, state.totalCount);
                footerText.setText(progress);
            } else {
                imageView.setImageDrawable(OsIcons.fromOsModelType(host.getOsModelType()).getDrawable(context));
                if (state.connected) {
                    additionalInfoView.setText(additionalInfoView.getContext().getText(R.string.connect).toString().toUpperCase());
                    footerText.setText(R.string.port_knocking_success_state);
                    additionalInfoView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_green));
                    progressView.setProgress(1f);
                } else {
                    additionalInfoView.setText("");
                    footerText.setText(R.string.port_knocking_error_state);
                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    additionalInfoView.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setColor(ContextCompat.getColor(itemView.getContext(), R.color.palette_red));
                    progressView.setProgress(1f);
                }
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy. Stable ids come from getItemId, which
     * returns each host's id.
     */
    PortKnockingHostsAdapter(List<KnockingHostState> hostStates, final GroupItemActionListener listener) {
        this.hostStates = hostStates;
        this.listener = listener;
        setHasStableIds(true);
    }

    /**
     * Shows the empty view when there are no items and hides it otherwise, and does nothing while
     * no empty view is set.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<PortKnockingHostsAdapter.KnockingHostState> holder, int position) {
        holder.bind(hostStates.get(position), isSelected(position));
    }

    @NonNull
    @Override
    public BaseViewHolder<PortKnockingHostsAdapter.KnockingHostState> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        updateEmptyView();

        if (hostTagHelper == null) {
            hostTagHelper = new TagHelper();
        }

        // The item layout's root must be a ConstraintLayout, or this cast fails.
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_hosts_recycler_item, parent, false);
        return new PortKnockingHostsAdapter.HostViewHolder(layout, listener);
    }

    @Override
    public int getItemCount() {
        return hostStates.size();
    }

    @Override
    public long getItemId(int position) {
        // Needs a non-null host on every state, and the id doubles as the stable id set up in the
        // constructor.
        return hostStates.get(position).host.getId();
    }

    @Override
    public int getItemViewType(int position) {
        return hostStates.get(position).getViewType();
    }
}
