/*
 * An immutable, Serializable pair of a host and the public key that was accepted for it.
 */
package com.server.auditor.ssh.client.models;

import java.io.Serializable;

/**
 * A host whose key the user accepted, with that key.
 */
public class KnownHost implements Serializable {
    private final String host;
    private final String publicKey;

    public KnownHost(String host, String publicKey) {
        this.host = host;
        this.publicKey = publicKey;
    }

    public String getHost() {
        return host;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
