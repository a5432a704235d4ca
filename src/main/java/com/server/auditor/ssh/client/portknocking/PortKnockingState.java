/*
 * The two stages reported through PortKnockingCallback.onProgress.
 */
package com.server.auditor.ssh.client.portknocking;

/**
 * Where a port knocking run is: started (nothing knocked yet) or knocking its ports.
 */
public enum PortKnockingState {
    Started,
    Knocking
}
