/*
 * Adds get and put as plain forwards to getByteArray and putByteArray, so both pairs of names read
 * and write the same Base64 entries in the given preferences.
 */
package com.server.auditor.ssh.client.storage.secure;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;

/**
 * The same byte store as KeyValueStorage, under the get/put names its callers use.
 */
public class SecureStorage extends KeyValueStorage {

    public SecureStorage(SharedPreferences preferences) {
        super(preferences);
    }

    public byte[] get(String key, byte[] defaultValue) {
        return getByteArray(key, defaultValue);
    }

    public void put(String key, byte[] value) {
        putByteArray(key, value);
    }
}
