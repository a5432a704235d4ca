/*
 * The immutable ssh settings of a host: mosh flag, identity, username, port and password. The
 * two-argument constructor leaves the username and password null and sets the port to -1.
 * Host.getSafeSshProperties uses it, with no identity, as the empty fallback.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Authentication;

public class SshProperties {

    private final boolean useMosh;
    private final Authentication identity;
    private final String username;
    private final int port;
    private final String password;

    public SshProperties(boolean useMosh, Authentication identity) {
        this(useMosh, identity, null, -1, null);
    }

    /**
     * The port is -1 when none is given.
     */
    public SshProperties(boolean useMosh, Authentication identity, String username, int port, String password) {
        this.useMosh = useMosh;
        this.identity = identity;
        this.username = username;
        this.port = port;
        this.password = password;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public Authentication getIdentity() {
        return identity;
    }

    public String getUsername() {
        return username;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }
}
