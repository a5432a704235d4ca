package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Point;

/**
 * Called by implementation classes to manage group item actions
 */
public interface GroupItemActionListener {
    /**
     * Called by implementation classes when the user long-press over a group item
     *
     * @param itemPosition Adapter item position
     * @param item Item to interact with
     */
    boolean onItemLongPressed(int itemPosition, GroupListItem item);

    /**
     * Called by implementation classes when the user selects a group item
     *
     * @param itemPosition Adapter item position
     * @param item Item to interact with
     */
    void onItemSelected(int itemPosition, GroupListItem item);

    /**
     * Called when the user starts dragging a group item, with the adapter position, a point and
     * the item to interact with.
     */
    boolean onItemDragStarted(int itemPosition, Point point, GroupListItem item);
}
