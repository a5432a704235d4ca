/*
 * Holds the event classes posted for keyboard shortcuts; the private constructor keeps the holder
 * itself from being created.
 */
package com.server.auditor.ssh.client.navigation;

/**
 * Events that keyboard shortcuts post on the event bus.
 */
public final class HotkeyEvents {

    private HotkeyEvents() {
    }

    /**
     * Asks the shown list to create a new item.
     */
    public static class NewItemEvent {
    }
}
