package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * A list entry that only reacts to taps (ClickableItemViewHolder).
 */
public interface ClickableItem extends ListItem {
}
