package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * A list entry that reacts to taps and takes drag events (DraggableItemViewHolder).
 */
public interface DraggableItem extends ListItem {
}
