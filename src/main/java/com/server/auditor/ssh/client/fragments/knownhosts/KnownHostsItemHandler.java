package com.server.auditor.ssh.client.fragments.knownhosts;

import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Hands the known-hosts list's actions to the screen that shows it.
 */
public class KnownHostsItemHandler {

    public interface Listener {
        void onReload();

        void onKnownHostClick(KnownHost knownHost);

        void onConnect(Connection connection);
    }

    private final Listener listener;

    public KnownHostsItemHandler(Listener listener) {
        this.listener = listener;
    }

}
