/*
 * Turns a tap on a row's clickable layout into a selection event for the group list. The
 * constructor attaches the click handler once, and the static handler reads the holder's adapter
 * position when the tap happens and passes it to the listener with a callback that does nothing.
 * Binding leaves the view as it was laid out.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.ClickableItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;

public final class ClickableItemViewHolder extends BaseViewHolder<ClickableItem>  {
    public ClickableItemViewHolder(View itemView,
                                   final GroupItemActionListener interactListener) {
        super(itemView);
        final ClickableItemViewHolder holder = this;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(view ->
                onLayoutClick(holder, interactListener, view)
        );
    }

    // This item shows no selection state, so the result is ignored
    private static void ignoreSelection(boolean selected, boolean animated) {}

    private static void onLayoutClick(@NonNull ClickableItemViewHolder holder,
                                      @NonNull GroupItemActionListener interactListener,
                                      @SuppressWarnings("unused") View view) {
        // The position is read at tap time rather than in the constructor, because a recycled
        // holder may be showing a different row by then.
        int position = holder.getBindingAdapterPosition();
        // A negative position skips the call, so the listener never sees an invalid position.
        if (position >= 0) interactListener.onItemSelected(position, ClickableItemViewHolder::ignoreSelection);
    }

    @Override
    public void bind(@NonNull ClickableItem item, boolean selected) {
        return;
    }
}
