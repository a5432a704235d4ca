/*
 * Defines the schema of app.db from one table list and creates all tables on first open. Each
 * SCHEMA entry gives a table name and its own columns. onCreate prefixes every table with _id,
 * status and is_shared, so the adapters can rely on those three columns everywhere. getTables
 * lists the names in SCHEMA order for code that walks all tables.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: a table per model. Every table has the sync columns of SyncableModel:
 * status is 0 when synced, 1 when changed locally and 2 when deleted locally (the row goes when
 * the sync server has taken the deletion).
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String SSH_KEY = "ssh_key";
    public static final String IDENTITY = "identity";
    public static final String HOST = "host";
    public static final String GROUP = "host_group";
    public static final String SSH_CONFIG = "ssh_config";
    public static final String MULTI_KEY = "multi_key";
    public static final String SNIPPET = "snippet";
    public static final String SNIPPET_PACKAGE = "snippet_package";
    public static final String SNIPPET_HOST = "snippet_host";
    public static final String PORT_KNOCKING = "port_knocking";
    public static final String PF_RULE = "pf_rule";
    public static final String HISTORY = "history";
    public static final String KNOWN_HOST = "known_host";

    /**
     * Each row is {table name, column definitions}. The definitions are pasted into CREATE TABLE
     * as they are, so they must be valid SQL. The UNIQUE clause of pf_rule makes inserting a
     * duplicate rule fail, and insert then returns -1.
     */
    private static final String[][] SCHEMA = {
            {SSH_KEY, "label TEXT, passphrase TEXT, private_key TEXT, public_key TEXT, key_type TEXT, created_at TEXT, biometric_alias TEXT"},
            {IDENTITY, "username TEXT, ssh_key_id INTEGER, biometric_key_id INTEGER, is_visible INTEGER NOT NULL DEFAULT 1"},
            {HOST, "alias TEXT, address TEXT, type TEXT, os_name TEXT, group_id INTEGER, ssh_config_id INTEGER, interaction_date TEXT"},
            {GROUP, "title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER"},
            {SSH_CONFIG, "use_mosh INTEGER NOT NULL DEFAULT 0, identity_id INTEGER, startup_snippet_id INTEGER"},
            {MULTI_KEY, "username TEXT"},
            {SNIPPET, "title TEXT, script TEXT, close_after_run INTEGER NOT NULL DEFAULT 0, package_id INTEGER"},
            {SNIPPET_PACKAGE, "label TEXT"},
            {SNIPPET_HOST, "snippet_id INTEGER NOT NULL, host_id INTEGER"},
            {PORT_KNOCKING, "title TEXT, script TEXT"},
            {PF_RULE, "type TEXT, host_id INTEGER, local_port INTEGER, host TEXT, remote_port INTEGER, bound_address TEXT, label TEXT, "
                    + "UNIQUE (type, host_id, local_port, host, remote_port, bound_address)"},
            {HISTORY, "remote_id INTEGER, alias TEXT, uri TEXT, type TEXT, os_name TEXT, created_at TEXT"},
            // Written by the SSH engine when the user accepts a host's key.
            {KNOWN_HOST, "host TEXT, public_key TEXT"},
    };

    public DbOpenHelper(Context context) {
        // onCreate runs only when app.db does not exist yet, so a change to SCHEMA leaves existing
        // databases as they are.
        super(context, "app.db", null, 1);
    }

    public static String[] getTables() {
        // A new array on each call, so callers may change it without touching SCHEMA.
        String[] tables = new String[SCHEMA.length];
        for (int i = 0; i < SCHEMA.length; i++) {
            tables[i] = SCHEMA[i][0];
        }
        return tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : SCHEMA) {
            // Example: multi_key becomes CREATE TABLE multi_key (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT, status INTEGER NOT NULL DEFAULT 0, is_shared INTEGER NOT NULL DEFAULT
            // 0, username TEXT). New rows therefore start synced and not shared.
            db.execSQL("CREATE TABLE " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "status INTEGER NOT NULL DEFAULT 0, is_shared INTEGER NOT NULL DEFAULT 0, " + table[1] + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
