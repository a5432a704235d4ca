/*
 * The constant names are lowercase, so name() and valueOf use exactly these spellings.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * The protocol of a connection; none when a host has no type set.
 */
public enum ConnectionType {
    ssh,
    telnet,
    local,
    none
}
