package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import r.g.n.x_2;

/**
 * Lets snippet rows be reordered by dragging up or down. Swiping is turned off.
 */
public class SnippetDragCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener adapterHelper;

    SnippetDragCallback(ItemMoveListener adapterHelper) {
        this.adapterHelper = adapterHelper;
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Uses drag_elevation only for a row being dragged. Other action states go straight to
        // super.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            x_2.Y0(viewHolder.itemView, viewHolder.itemView
                    .getResources().getDimension(R.dimen.drag_elevation));
        }

        super.A(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Passes 0 for the same view, so the value set at drag start does not stay on a row after
        // the gesture ends.
        x_2.Y0(viewHolder.itemView, 0.f);
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.t(dragFlags, swipeFlags);
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public boolean y(RecyclerView recyclerView,
                        RecyclerView.ViewHolder source_view_holder,
                        RecyclerView.ViewHolder target_view_holder) {
        final int sourcePosition = source_view_holder.k();
        final int targetPosition = target_view_holder.k();

        // Either holder may report NO_POSITION, for example while its item is being removed, and
        // the move is refused then.
        if (sourcePosition == RecyclerView.NO_POSITION ||
                targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        // The move is accepted only when the listener applied it.
        if (adapterHelper.onItemMove(sourcePosition, targetPosition)) {
            return true;
        } else {
            return false;
        }
    }
}
