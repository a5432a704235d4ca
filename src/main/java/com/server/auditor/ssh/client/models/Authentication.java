/*
 * An immutable holder of one key model. SshProperties carries it as its identity.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The identity a host logs in with.
 */
public class Authentication {

    private final SshKeyDBModel sshKey;

    public Authentication(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }
}
