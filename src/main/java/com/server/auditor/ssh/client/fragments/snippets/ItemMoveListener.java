/*
 * Called with a row's old and new positions while it is dragged.
 */
package com.server.auditor.ssh.client.fragments.snippets;

/**
 * Applies a row move of a drag; returns whether the move was made.
 */
public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
}
