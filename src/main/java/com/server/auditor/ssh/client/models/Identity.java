/*
 * A Serializable holder that keeps only the username.
 */
package com.server.auditor.ssh.client.models;

import java.io.Serializable;

/**
 * A saved identity: a username with its password and/or key.
 */
public class Identity implements Serializable {
    private final String username;

    public Identity(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
