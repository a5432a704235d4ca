/*
 * The base of Host and UsedHost, holding the id, alias, type and OS model type. Two connections
 * are equal only when they are of the same class and share the id, so a Host and a UsedHost with
 * the same id are not equal. hashCode uses the id alone, which agrees with equals.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * What the app connects to: a stored host or an entry of the connection history.
 */
public abstract class Connection {

    protected final long id;
    protected final String alias;
    protected final ConnectionType type;
    protected final String osModelType;

    protected Connection(long id, String alias, ConnectionType type, String osModelType) {
        this.id = id;
        this.alias = alias;
        this.type = type;
        this.osModelType = osModelType;
    }

    public long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public ConnectionType getType() {
        return type;
    }

    /**
     * Only local maps to local; ssh, telnet and none all map to remote.
     */
    public HostType getHostType() {
        return type == ConnectionType.local ? HostType.local : HostType.remote;
    }

    public String getOsModelType() {
        return osModelType;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Connection) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
