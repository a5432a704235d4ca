/*
 * Collects the parts of a connection link through setters and turns them into a Host for a one-off
 * connection.
 */
package com.server.auditor.ssh.client.deeplink;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * What an ssh:// or telnet:// link names: the scheme, the user, the host, the port (-1 when the
 * link has none) and a password handed along with it.
 */
public class ConnectionData {

    private String scheme;
    private String username;
    private String host;
    /**
     * If setPort is never called, the port stays at the int default 0, not -1.
     */
    private int port;
    private String password;

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The host to connect to, as a quick connect (nothing is stored); its ssh settings take the
     * user, port and password.
     */
    public Host toHost() {
        // ConnectionType.valueOf needs the scheme to match a constant name exactly, case included,
        // or it throws IllegalArgumentException; a null scheme throws NullPointerException. The
        // user, port and password go into the SshProperties.
        return new Host(0, null, host, ConnectionType.valueOf(scheme), null, null, false, null,
                new SshProperties(false, null, username, port, password));
    }
}
