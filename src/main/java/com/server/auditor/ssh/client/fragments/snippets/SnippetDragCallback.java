/*
 * Lets snippet rows be reordered by vertical drag only, with no swipe and no long-press start, so
 * a drag begins only when code calls ItemTouchHelper.startDrag. A dragged row is raised by the
 * drag_elevation dimension and set back to zero when released. Each move is passed to the
 * ItemMoveListener, whose answer decides whether the move is accepted.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import androidx.core.view.ViewCompat;

public class SnippetDragCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener itemMoveListener;

    SnippetDragCallback(ItemMoveListener itemMoveListener) {
        this.itemMoveListener = itemMoveListener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ViewCompat.setElevation(viewHolder.itemView, viewHolder.itemView
                    .getResources().getDimension(R.dimen.drag_elevation));
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ViewCompat.setElevation(viewHolder.itemView, 0.f);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public boolean onMove(RecyclerView recyclerView,
                        RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target) {
        final int sourcePosition = source.getBindingAdapterPosition();
        final int targetPosition = target.getBindingAdapterPosition();

        // Either holder may have no adapter position while updates are pending, and such moves are
        // refused.
        if (sourcePosition == RecyclerView.NO_POSITION ||
                targetPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        // The listener reorders the data, and returning true makes ItemTouchHelper treat the row
        // as moved to the target position.
        if (itemMoveListener.onItemMove(sourcePosition, targetPosition)) {
            return true;
        } else {
            return false;
        }
    }
}
