/*
 * An immutable wrapper around a terminal session id.
 */
package com.server.auditor.ssh.client.models;

/**
 * A connected terminal session, known by its session id.
 */
public class ActiveConnection {
    private final long id;

    public ActiveConnection(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
