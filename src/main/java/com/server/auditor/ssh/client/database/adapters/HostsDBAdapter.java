/*
 * Joins the host table with its related tables in code. Each host row becomes a Host by looking up
 * its group, its ssh config, the config's identity and the identity's key, all by local id. Writes
 * and raw reads go straight to the host rows, while the Host-building reads go through toHost. It
 * owns an adapter for every table it reads, all on the same DbOpenHelper.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the host rows and builds Hosts with their group, ssh config, identity and key.
 */
public class HostsDBAdapter {

    private final DbAdapterAbstract<HostDBModel> rows;
    private final GroupDBAdapter groups;
    private final SshConfigDBAdapter sshConfigs;
    private final IdentityDBAdapter identities;
    private final SshKeyDBAdapter sshKeys;

    public HostsDBAdapter(DbOpenHelper dbHelper) {
        // An anonymous adapter over the host table, giving access to the shared query and write
        // methods.
        rows = new DbAdapterAbstract<HostDBModel>(dbHelper, DbOpenHelper.HOST) {
            @Override
            protected HostDBModel fromCursor(Cursor cursor) {
                return new HostDBModel(cursor);
            }
        };
        groups = new GroupDBAdapter(dbHelper);
        sshConfigs = new SshConfigDBAdapter(dbHelper);
        identities = new IdentityDBAdapter(dbHelper);
        sshKeys = new SshKeyDBAdapter(dbHelper);
    }

    public long insertItem(HostDBModel item) {
        return rows.insertItem(item);
    }

    public int updateItem(HostDBModel item) {
        return rows.updateItem(item);
    }

    public HostDBModel getRowByLocalId(long id) {
        return rows.getItemByLocalId(id);
    }

    /**
     * The host rows and the group rows as stored, for changes to all of them.
     */
    public List<DbAdapterAbstract<? extends SyncableModel>> getTables() {
        // Host rows come first, then groups. The live adapters are returned, so changes made
        // through them reach the database.
        List<DbAdapterAbstract<? extends SyncableModel>> tables = new ArrayList<>();
        tables.add(rows);
        tables.add(groups);
        return tables;
    }

    public Host getItemByLocalId(long id) {
        // Returns even a row marked deleted, unlike getItemsForBaseAdapter.
        HostDBModel model = rows.getItemByLocalId(id);
        return model == null ? null : toHost(model);
    }

    public List<Host> getItemsForBaseAdapter() {
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : rows.getItemListWhichNotDeleted()) {
            hosts.add(toHost(model));
        }
        return hosts;
    }

    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        // Returns only hosts whose group_id is this group, not hosts of nested groups, and as raw
        // rows.
        return rows.query("group_id=? AND status!=?",
                new String[]{String.valueOf(groupId), String.valueOf(SyncableModel.STATUS_DELETED)});
    }

    /**
     * Each missing id or row leaves its part null. No config means no SshProperties, and a config
     * without an identity gives SshProperties with null authentication. An identity without a key
     * gives an Authentication holding null.
     */
    private Host toHost(HostDBModel model) {
        // Related rows are fetched by local id with no status check, so a group marked deleted is
        // still attached.
        GroupDBModel group = model.getGroupId() == null ? null : groups.getItemByLocalId(model.getGroupId());
        SshRemoteConfigDBModel config = model.getSshConfigId() == null ? null
                : sshConfigs.getItemByLocalId(model.getSshConfigId());
        SshProperties sshProperties = null;
        if (config != null) {
            IdentityDBModel identity = config.getIdentityId() == null ? null
                    : identities.getItemByLocalId(config.getIdentityId());
            Authentication authentication = null;
            if (identity != null) {
                authentication = new Authentication(identity.getSshKeyId() == null ? null
                        : sshKeys.getItemByLocalId(identity.getSshKeyId()));
            }
            sshProperties = new SshProperties(config.isUseMosh(), authentication);
        }
        // The stored text must match a ConnectionType name exactly, or valueOf throws
        // IllegalArgumentException. A null type becomes none.
        ConnectionType type = model.getType() == null ? ConnectionType.none : ConnectionType.valueOf(model.getType());
        return new Host(model.getIdInDatabase(), model.getAlias(), model.getAddress(), type, model.getOsName(),
                model.getInteractionDate(), model.isShared(), group, sshProperties);
    }
}
