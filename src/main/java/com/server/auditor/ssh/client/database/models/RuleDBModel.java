/*
 * Holds one row of the rule table, with a type, the owning host's id, local and remote ports, a
 * target host, a bound address and a label. Rules come from a cursor or a Parcel, or start empty
 * and are filled through setters. The same fields go back out as ContentValues or into a Parcel.
 * The Parcel layout is the parent's three sync fields followed by this class's seven fields, and
 * the reading constructor must keep exactly the order writeToParcel uses.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A port-forwarding rule.
 */
public class RuleDBModel extends SyncableModel implements Parcelable {

    private String type;
    /**
     * The host id is a plain int, so unlike the Long links in other models it cannot be null. A
     * NULL column is read by getInt, and whatever that returns is stored here.
     */
    private int hostId;
    private int localPort;
    private String host;
    private int remotePort;
    private String boundAddress;
    private String label;

    /**
     * Every field starts at its Java default: the strings are null and the ports, host id, row id
     * and status are 0. Status 0 is STATUS_SYNCED.
     */
    public RuleDBModel() {
    }

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        hostId = getInt(cursor, "host_id");
        localPort = getInt(cursor, "local_port");
        host = getString(cursor, "host");
        remotePort = getInt(cursor, "remote_port");
        boundAddress = getString(cursor, "bound_address");
        label = getString(cursor, "label");
    }

    /**
     * super(in) reads the id, status and shared flag first. The seven reads below then follow
     * writeToParcel one for one; a swapped or missing read shifts every value after it.
     */
    private RuleDBModel(Parcel in) {
        super(in);
        type = in.readString();
        hostId = in.readInt();
        localPort = in.readInt();
        host = in.readString();
        remotePort = in.readInt();
        boundAddress = in.readString();
        label = in.readString();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("type", type);
        values.put("host_id", hostId);
        values.put("local_port", localPort);
        values.put("host", host);
        values.put("remote_port", remotePort);
        values.put("bound_address", boundAddress);
        values.put("label", label);
        return values;
    }

    public String getType() {
        return type;
    }

    public int getHostId() {
        return hostId;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getHost() {
        return host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public String getLabel() {
        return label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setBoundAddress(String boundAddress) {
        this.boundAddress = boundAddress;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sync fields must come first, because the Parcel constructor hands the stream to the
        // parent before reading anything of its own.
        writeSyncFields(dest);
        dest.writeString(type);
        dest.writeInt(hostId);
        dest.writeInt(localPort);
        dest.writeString(host);
        dest.writeInt(remotePort);
        dest.writeString(boundAddress);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds a RuleDBModel from a Parcel, so it
     * must stay public and named CREATOR.
     */
    public static final Creator<RuleDBModel> CREATOR = new Creator<RuleDBModel>() {
        @Override
        public RuleDBModel createFromParcel(Parcel in) {
            return new RuleDBModel(in);
        }

        @Override
        public RuleDBModel[] newArray(int size) {
            // Returns an array of nulls of the requested length, for the Parcel machinery to fill.
            return new RuleDBModel[size];
        }
    };
}
