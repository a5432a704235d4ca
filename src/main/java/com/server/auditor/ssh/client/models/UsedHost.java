/*
 * A history entry as a Connection, adding the remote id, the URI that was connected to and the
 * creation time as text. Equality comes from Connection: two entries are equal when they are of
 * the same class and have the same local id.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.net.URI;

/**
 * An entry of the connection history.
 */
public class UsedHost extends Connection {

    /**
     * Boxed, so it can be null, unlike the local id.
     */
    private final Long remoteId;
    private final URI uri;
    private final String createdAt;

    public UsedHost(long id, Long remoteId, String alias, URI uri, ConnectionType type, String osModelType,
                    String createdAt) {
        super(id, alias, type, osModelType);
        this.remoteId = remoteId;
        this.uri = uri;
        this.createdAt = createdAt;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public URI getUri() {
        return uri;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
