/*
 * A package-private HistoryItemHandler.Listener that adds no methods of its own, so it relies on
 * what the interface already provides.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.fragments.history.HistoryItemHandler;

/**
 * The main screen's listener for the history list, built by its listener manager.
 */
class HistoryItemListener implements HistoryItemHandler.Listener {

    HistoryItemListener(SshNavigationDrawerActivity.ListenerManager listenerManager) {
    }
}
