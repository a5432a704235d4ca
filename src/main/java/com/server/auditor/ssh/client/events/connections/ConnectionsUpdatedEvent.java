package com.server.auditor.ssh.client.events.connections;

/**
 * Posted when the stored hosts or the running connections changed.
 */
public class ConnectionsUpdatedEvent {
}
