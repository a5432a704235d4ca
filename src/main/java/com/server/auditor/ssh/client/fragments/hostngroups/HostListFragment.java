package com.server.auditor.ssh.client.fragments.hostngroups;

import androidx.fragment.app.Fragment;

/**
 * Only the list mode the port-forwarding host picker names; the host list itself is written in the
 * hosts area.
 */
public class HostListFragment extends Fragment {

    public enum Mode {
        PortForwarding
    }
}
