/*
 * Builds ssh URIs from user, host and port, and prints them back as user@host:port.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriUtils {

    private UriUtils() {
    }

    /**
     * An ssh URI of user@host:port, or null when host is empty or no valid host name or address.
     */
    public static URI parseUri(String user, String host, int port) {
        if (TextUtils.isEmpty(host)) return null;
        try {
            URI uri = new URI("ssh", user, host, port, null, null, null);
            // A URI left without a host counts as a failure too and gives null.
            return uri.getHost() != null ? uri : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * user@host:port, leaving out what the URI lacks.
     */
    public static String toLongAddress(URI uri) {
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(uri.getUserInfo())) address.append(uri.getUserInfo()).append('@');
        address.append(uri.getHost() != null ? uri.getHost() : "");
        // getPort is -1 when the URI has no port. With user root and host srv1, the output is
        // root@srv1 without a port and root@srv1:22 with port 22.
        if (uri.getPort() != -1) address.append(':').append(uri.getPort());
        return address.toString();
    }
}
