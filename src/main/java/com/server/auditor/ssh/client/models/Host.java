/*
 * A Connection that adds an address, a last-interaction date, a shared flag, a group and ssh
 * settings, all fixed at construction. Only the serial settings are set later, and only by the
 * serial constructor. A serial host has id 0, no address, type none and no ssh settings, which is
 * why getSafeSshProperties falls back to empty settings for it.
 */
package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A stored host with its group and ssh settings.
 */
public class Host extends Connection {

    private final String host;
    private final String interactionDate;
    private final boolean shared;
    private final GroupDBModel group;
    private final SshProperties sshProperties;
    /**
     * Not final, so the serial constructor can set it after delegating to the main constructor.
     */
    private SerialProperties serialProperties;

    public Host(long id, String alias, String host, ConnectionType type, String osModelType,
                String interactionDate, boolean shared, GroupDBModel group, SshProperties sshProperties) {
        super(id, alias, type, osModelType);
        this.host = host;
        this.interactionDate = interactionDate;
        this.shared = shared;
        this.group = group;
        this.sshProperties = sshProperties;
    }

    /**
     * A USB serial device to open a terminal on.
     */
    public Host(String title, SerialProperties serialProperties) {
        // Every serial host gets id 0, so Connection.equals treats any two serial hosts as equal.
        this(0, title, null, ConnectionType.none, null, null, false, null, null);
        this.serialProperties = serialProperties;
    }

    public String getHost() {
        return host;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public boolean isShared() {
        return shared;
    }

    public GroupDBModel getGroup() {
        return group;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    /**
     * Never null: a host without ssh settings gets empty ones.
     */
    public SshProperties getSafeSshProperties() {
        // A new object is built on each call, with no mosh, no identity, no username or password,
        // and port -1.
        return sshProperties != null ? sshProperties : new SshProperties(false, null);
    }

    public String getHeaderText() {
        // Uses the address when the alias is null or empty. A serial host's alias is its title, so
        // the title is shown.
        return TextUtils.isEmpty(alias) ? host : alias;
    }
}
