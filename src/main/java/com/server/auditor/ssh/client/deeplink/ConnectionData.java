package com.server.auditor.ssh.client.deeplink;

/**
 * What an ssh:// or telnet:// link names: the scheme, the user, the host, the port (-1 when the
 * link has none) and a password handed along with it.
 */
public class ConnectionData {

    private String scheme;
    private String username;
    private String host;
    private int port;
    private String password;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHost() {
        return host;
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
}
