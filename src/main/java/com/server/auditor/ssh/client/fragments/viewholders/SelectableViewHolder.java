/*
 * Base holder for list rows that can be checked, chosen or dragged, with subclasses filling in the
 * row's content through bindItem. The constructor wires four handlers. A tap on the swivel check
 * is reported as a long press. The clickable layout reports taps as selections and long clicks as
 * drag starts. A touch listener records where the finger went down, so the drag start can be given
 * that point. Each report passes the listener a callback that sets the swivel check to the state
 * the listener decides.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;

public abstract class SelectableViewHolder<T> extends BaseViewHolder<T> {
    public SelectableViewHolder(View itemView,
                                final GroupItemActionListener onItemInteractListener)  {
        super(itemView);
        final SelectableViewHolder<T> holder = this;
        // The check's tap goes to onItemLongPressed, not onItemSelected, so toggling the check is
        // handled like a long press on the row.
        SwivelCheckView swivelCheckView = itemView.findViewById(R.id.swivel_check);
        swivelCheckView.setOnClickListener(view ->
                onItemInteractListener.onItemLongPressed(
                        holder.getBindingAdapterPosition(),
                        (selected, animated) -> updateChecked(itemView, selected, animated)
        ));

        View clickableLayout = itemView.findViewById(R.id.clickable_layout);
        // Last touch-down position, handed to the listener on long click
        final Point touchPoint = new Point(0, 0);
        // One Point is shared by the touch and long-click lambdas of this holder. It starts at (0,
        // 0), so a long click with no recorded touch-down reports the origin.
        clickableLayout.setOnTouchListener((v, motionEvent) -> storeTouchPoint(touchPoint, v, motionEvent));
        clickableLayout.setOnClickListener(view -> onLayoutClick(holder, onItemInteractListener, itemView, view));
        clickableLayout.setOnLongClickListener(view -> onLayoutLongClick(holder,
                onItemInteractListener,
                touchPoint,
                itemView,
                view));
    }

    private static void updateChecked(@NonNull View itemView,
                                      boolean selected,
                                      @SuppressWarnings("unused") boolean animated)  {
        ((SwivelCheckView)itemView.findViewById(R.id.swivel_check)).setChecked(selected);
    }

    private static void updateCheckedOnClick(@NonNull View itemView,
                                             boolean selected,
                                             @SuppressWarnings("unused") boolean animated)  {
       ((SwivelCheckView)itemView.findViewById(R.id.swivel_check)).setChecked(selected);
    }

    private static void updateCheckedOnLongClick(@NonNull View itemView,
                                                 boolean selected,
                                                 @SuppressWarnings("unused") boolean animated)  {
        ((SwivelCheckView)itemView.findViewById(R.id.swivel_check)).setChecked(selected);
    }
    /**
     * Only ACTION_DOWN is recorded, so the point is where the press began. Coordinates are
     * relative to the touched view and are truncated to ints, so an x of 12.7 becomes 12.
     */
    private static boolean storeTouchPoint(@NonNull Point touchPoint,
                                           @SuppressWarnings("unused") View view,
                                           MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set((int)motionEvent.getX(), (int)motionEvent.getY());
        }
        // Returning false leaves the event unconsumed, so the layout's own click and long-click
        // handling still runs.
        return false;
    }

    private static void onLayoutClick(@NonNull SelectableViewHolder holder,
                                      @NonNull GroupItemActionListener listener,
                                      @NonNull View itemView,
                                      @SuppressWarnings("unused") View v) {
        // A negative position means there is no row to report, so the click is dropped.
        int position = holder.getBindingAdapterPosition();
        if (position >= 0)
            listener.onItemSelected(
                    position,
                    (selected, animated) -> updateCheckedOnClick(itemView, selected, animated)
            );
    }

    private static boolean onLayoutLongClick(@NonNull SelectableViewHolder holder,
                                          @NonNull final GroupItemActionListener listener,
                                          @NonNull final Point touchPoint,
                                          @NonNull View itemView,
                                          @SuppressWarnings("unused") View view) {
        int position = holder.getBindingAdapterPosition();
        // Returns false when the position is RecyclerView.NO_POSITION, so no drag starts and the long click
        // is left unconsumed.
        return position != RecyclerView.NO_POSITION &&
               listener.onItemDragStarted(
                        position,
                        touchPoint,
                        (selected, animated) -> updateCheckedOnLongClick(itemView, selected, animated));
    }

    @Override
    public void bind(T item, boolean selected) {
        // The check is set after bindItem, so the row ends up showing the selected value passed in
        // even if bindItem changed the check.
        bindItem(item, selected);

        ((SwivelCheckView)itemView.findViewById(R.id.swivel_check))
                .setChecked(selected, false);
    }

    /**
     * Subclasses put the item's own content on the row here and need not handle the check, which
     * bind sets afterwards.
     */
    protected abstract void bindItem(T item, boolean selected);
}
