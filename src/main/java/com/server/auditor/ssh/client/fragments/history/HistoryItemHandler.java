/*
 * Forwards each tapped history entry to the connection actions listener given at construction,
 * which decides what to do with that used host.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.app.Activity;

import com.server.auditor.ssh.client.interfaces.ConnectionActionsListener;
import com.server.auditor.ssh.client.models.UsedHost;

/**
 * Takes the history list's taps: a used host goes to the connection actions listener.
 */
public class HistoryItemHandler {

    /**
     * What the history list tells the screen that hosts it; the list has nothing to report yet.
     */
    public interface Listener {
    }

    /**
     * Set once in the constructor and called for every tap.
     */
    private final ConnectionActionsListener connectionActionsListener;

    public HistoryItemHandler(Activity activity, ConnectionActionsListener connectionActionsListener,
                              Listener listener) {
        this.connectionActionsListener = connectionActionsListener;
    }

    public void onItemClick(UsedHost usedHost) {
        connectionActionsListener.onHistoryItemClick(usedHost);
    }
}
