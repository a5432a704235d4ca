/*
 * An empty hook that runs after ContainerSyncHelper.syncContainer finishes; subclasses override
 * onContainerSynced to react.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 * Told when a container's contents have been brought in line with it; does nothing by default.
 */
public class ContainerSyncCallback {

    public void onContainerSynced() {
    }
}
