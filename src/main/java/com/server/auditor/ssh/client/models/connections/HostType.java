/*
 * Connection.getHostType derives this from ConnectionType.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * Where a connection runs: the local terminal or a remote host.
 */
public enum HostType {
    local,
    remote
}
