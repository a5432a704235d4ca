/*
 * Sends pending rows and applies the server's answer in one pass. sendChanges gathers the unsynced
 * rows of each table, SyncServer.bulk returns the ids it took, and those rows are then deleted or
 * marked synced. The two sync entry points differ only in the action string they report. Listeners
 * are called synchronously from within each method.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.stub.SyncServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the rows that the API adapters marked as changed or deleted to the sync server, applies
 * its answer to the tables and reports the result to the listeners.
 */
public class SyncServiceHelper {

    private final DbOpenHelper dbHelper;
    /**
     * Copy-on-write lets a listener add or remove listeners while it is being notified; each loop
     * walks a snapshot, so the change takes effect on the next result.
     */
    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();

    public SyncServiceHelper(DbOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        // Duplicate registrations are ignored, by equals, so each listener gets each result once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    public void startFullSync() {
        sendChanges("action_full_sync");
    }

    public void startProfileAndBulkSync() {
        sendChanges("action_full_profile_bulk_sync");
    }

    public void activateDevice() {
        SyncServer.getInstance().activateDevice(Build.MODEL);
    }

    /**
     * Asks the server to end this device's session; the listeners get its answer (204 when it is
     * ended) with the dialog id and the keep-biometric-keys flag the caller gave.
     */
    public void startLogout(boolean keepBiometricKeys, int dialogId) {
        // The code that SyncServer returns is forwarded as it is; unlike the sync paths, it is not
        // fixed at 200.
        int code = SyncServer.getInstance().logout(Build.MODEL);
        Bundle result = new Bundle();
        result.putString("bundle_action", "action_logout");
        result.putInt("logout_dialog", dialogId);
        result.putBoolean("keep_biometric_keys", keepBiometricKeys);
        for (SyncCallbackResultReceiver listener : listeners) {
            listener.onServiceCallback(code, result);
        }
    }

    private void sendChanges(String action) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Anything whose status is not synced counts as pending, so both changed and deleted rows
        // are sent.
        String[] synced = {String.valueOf(SyncableModel.STATUS_SYNCED)};
        Map<String, List<ContentValues>> changes = new LinkedHashMap<>();
        for (String table : DbOpenHelper.getTables()) {
            List<ContentValues> rows = new ArrayList<>();
            // Reads all columns, ordered by _id; try-with-resources closes each cursor even if
            // reading throws.
            try (Cursor cursor = db.query(table, null, "status!=?", synced, null, null, "_id")) {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    rows.add(row);
                }
            }
            // Tables with no pending rows are left out, so an unchanged table is never sent.
            if (!rows.isEmpty()) {
                changes.put(table, rows);
            }
        }

        // The answer maps table names to the local ids the server took; ids that are not listed
        // stay pending for the next sync.
        Map<String, List<Long>> taken = SyncServer.getInstance().bulk(changes);

        ContentValues syncedStatus = new ContentValues();
        syncedStatus.put("status", SyncableModel.STATUS_SYNCED);
        for (Map.Entry<String, List<Long>> entry : taken.entrySet()) {
            for (Long id : entry.getValue()) {
                // The status condition splits each id: a deleted row is removed, a changed row
                // becomes synced, and a row in any other status is left untouched.
                db.delete(entry.getKey(), "_id=? AND status=?",
                        new String[]{String.valueOf(id), String.valueOf(SyncableModel.STATUS_DELETED)});
                db.update(entry.getKey(), syncedStatus, "_id=? AND status=?",
                        new String[]{String.valueOf(id), String.valueOf(SyncableModel.STATUS_CHANGED)});
            }
        }

        Bundle result = new Bundle();
        result.putString("bundle_action", action);
        for (SyncCallbackResultReceiver listener : listeners) {
            // Listeners always get 200 here once the answer is applied, tagged with the action so
            // they can tell a full sync from a profile-and-bulk sync.
            listener.onServiceCallback(200, result);
        }
    }
}
