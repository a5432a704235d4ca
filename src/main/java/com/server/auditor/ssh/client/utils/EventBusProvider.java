/*
 * Holds one EventBus built by EventBus.builder().build(), so it is separate from
 * EventBus.getDefault(). Posters and subscribers must both use getInstance to reach each other.
 */
package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus.
 */
public final class EventBusProvider {

    private static final EventBus INSTANCE = EventBus.builder().build();

    private EventBusProvider() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}
