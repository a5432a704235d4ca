/*
 * Row holder for the group list that both reports taps and takes part in drag and drop. Taps on
 * the clickable layout reach the listener's selection method with the adapter position read at tap
 * time and a callback that does nothing. Drag events on the row go to the drag listener that the
 * caller passes in. Binding sets nothing, since the row's look does not depend on the item.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.DraggableItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;

public final class DraggableItemViewHolder extends BaseViewHolder<DraggableItem>  {
    public DraggableItemViewHolder(View itemView,
                                   final GroupItemActionListener interactListener,
                                   final View.OnDragListener dragListener) {
        super(itemView);
        final DraggableItemViewHolder holder = this;
        itemView.findViewById(R.id.clickable_layout).setOnClickListener(view ->
                onLayoutClick(holder, interactListener, view)
        );
        // Set on the row's root view rather than the clickable layout, so drag events over any
        // part of the row are offered to it.
        itemView.setOnDragListener(dragListener);
    }

    // This item shows no selection state, so the result is ignored
    private static void ignoreSelection(boolean selected, boolean animated) {}

    private static void onLayoutClick(@NonNull DraggableItemViewHolder holder,
                                      @NonNull GroupItemActionListener interactListener,
                                      @SuppressWarnings("unused") View view) {
        int position = holder.getBindingAdapterPosition();
        // A negative position skips the call.
        if (position >= 0) interactListener.onItemSelected(position, DraggableItemViewHolder::ignoreSelection);
    }

    @Override
    public void bind(@NonNull DraggableItem item, boolean selected) {
        return;
    }
}
