package com.server.auditor.ssh.client.synchronization.stub;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the cloud sync server (its bulk and device-activation API), which cannot be had
 * here. It keeps in memory what it is sent: a changed row is stored under its table and id, a row
 * marked deleted (status 2) is removed. It answers with the ids it took and logs each request.
 */
public final class SyncServer {

    private static final String TAG = "SyncServer";
    private static final SyncServer INSTANCE = new SyncServer();

    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private final Set<String> activeDevices = new HashSet<>();

    public static SyncServer getInstance() {
        return INSTANCE;
    }

    /**
     * Takes rows per table; each row carries its _id and status. Returns the ids taken per table.
     */
    public synchronized Map<String, List<Long>> bulk(Map<String, List<ContentValues>> changes) {
        Map<String, List<Long>> taken = new LinkedHashMap<>();
        for (Map.Entry<String, List<ContentValues>> entry : changes.entrySet()) {
            Map<Long, ContentValues> stored = tables.get(entry.getKey());
            if (stored == null) {
                stored = new LinkedHashMap<>();
                tables.put(entry.getKey(), stored);
            }
            List<Long> ids = new ArrayList<>();
            for (ContentValues row : entry.getValue()) {
                Long id = row.getAsLong("_id");
                if (Integer.valueOf(2).equals(row.getAsInteger("status"))) {
                    stored.remove(id);
                } else {
                    stored.put(id, new ContentValues(row));
                }
                ids.add(id);
            }
            taken.put(entry.getKey(), ids);
            Log.i(TAG, "bulk " + entry.getKey() + ": " + entry.getValue());
        }
        return taken;
    }

    public synchronized void activateDevice(String deviceName) {
        Log.i(TAG, "activate device " + deviceName);
        activeDevices.add(deviceName);
    }

    /**
     * Ends an activated device's session: 204, or 401 for a device it does not know.
     */
    public synchronized int logout(String deviceName) {
        Log.i(TAG, "logout " + deviceName);
        return activeDevices.remove(deviceName) ? 204 : 401;
    }

    /**
     * The rows the server holds for a table.
     */
    public synchronized List<ContentValues> getItems(String table) {
        Map<Long, ContentValues> stored = tables.get(table);
        return stored == null ? new ArrayList<>() : new ArrayList<>(stored.values());
    }
}
