/*
 * Turns host-list taps into terminal sessions. HostListFragment calls onHostClick for a tapped
 * host, which calls connect, and connect starts the session on the activity given at construction.
 * Quick-connect links reach connect directly. Subclasses can override onHostClick to act on a tap
 * in another way.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.interfaces.ConnectionActionsListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repository.HostsRepository;
import com.server.auditor.ssh.client.utils.groups.GroupsSource;

/**
 * Acts on the hosts of the host list for the activity: a tap connects unless a subclass does
 * otherwise, and connect starts a terminal session on a host.
 */
public class HostItemHandler {

    private final Activity activity;

    public HostItemHandler(Activity activity, GroupListener groupListener, GroupsSource groupsSource,
                           ConnectionActionsListener connectionListener, HostsDBAdapter hostsDBAdapter,
                           HostsRepository hostsRepository) {
        this.activity = activity;
    }

    public void onHostClick(long id, Host host) {
        // The id is not used here; overrides receive it alongside the host.
        connect(host);
    }

    public void connect(Host host) {
        // The activity kept from construction is the context the session is started from.
        TerminalConnectionManager.startTerminalSession(activity, host);
    }

    /**
     * Told which group to show after the groups changed (null for the root).
     */
    public interface GroupListener {
        /**
         * A null localId stands for the root group.
         */
        void onGroupChanged(Long localId);
    }
}
