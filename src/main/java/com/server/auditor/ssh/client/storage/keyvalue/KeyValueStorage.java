/*
 * Wraps one SharedPreferences and passes values through Base64, so any bytes fit in a string
 * entry.
 */
package com.server.auditor.ssh.client.storage.keyvalue;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Byte values under string keys, kept in the app's preferences as Base64 text. Keys are stored
 * exactly as given.
 */
public class KeyValueStorage {

    private final SharedPreferences preferences;

    public KeyValueStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public byte[] getByteArray(String key, byte[] defaultValue) {
        String value = preferences.getString(key, null);
        // An absent key returns defaultValue itself, which may be null; otherwise a new array is
        // decoded.
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    public void putByteArray(String key, byte[] value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate get sees the new value.
        preferences.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }
}
