/*
 * Serves only as a holder for the no-argument OnItemClick callback; the private constructor blocks
 * instances.
 */
package com.server.auditor.ssh.client.fragments.fab;

/**
 * Actions of the floating action menu.
 */
public final class FabMenuHelper {

    private FabMenuHelper() {
    }

    public interface OnItemClick {
        void onClick();
    }
}
