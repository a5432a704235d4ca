/*
 * Carries one immutable flag that says whether the rebuilt list has no items.
 */
package com.server.auditor.ssh.client.ssh.terminal.panel.events;

/**
 * Posted after a list has been rebuilt.
 */
public class ListUpdatedEvent {

    public final boolean empty;

    public ListUpdatedEvent(boolean empty) {
        this.empty = empty;
    }
}
