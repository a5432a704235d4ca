/*
 * Static helpers encode a boolean as key, colon and value, and decode only that exact text.
 * setAppLocked stores such an encoding as UTF-8 bytes, while isPinCodeEnabled only checks for a
 * stored, non-empty PIN.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;

import java.nio.charset.StandardCharsets;

/**
 * PIN-lock flags. A flag is stored encoded together with its key, so a value stored under one key
 * does not read as a flag of another.
 */
public class PinCodeHelper {

    private static final String PIN_CODE_KEY = "pin_code";
    private static final String APP_LOCKED_KEY = "6170705F6C6F636B6564";

    /**
     * A PIN is set when the storage holds one.
     */
    public boolean isPinCodeEnabled(KeyValueStorage storage) {
        byte[] pinCode = storage.getByteArray(PIN_CODE_KEY, null);
        return pinCode != null && pinCode.length > 0;
    }

    public static String encode(boolean value, String key) {
        // For example, encode(true, "k") gives "k:true".
        return key + ":" + value;
    }

    /**
     * The flag encoded for key, or def when encoded is no flag of that key.
     */
    public static boolean decodeFlag(String encoded, String key, boolean def) {
        if (encode(true, key).equals(encoded)) return true;
        if (encode(false, key).equals(encoded)) return false;
        // Anything else falls back to def, such as "k:TRUE" or "other:true" when read for key "k".
        return def;
    }

    /**
     * The lock flag the main screen reads before it opens a link.
     */
    public static void setAppLocked(KeyValueStorage storage, boolean locked) {
        // The lock key serves both as the storage key and as the encoding key.
        storage.putByteArray(APP_LOCKED_KEY, encode(locked, APP_LOCKED_KEY).getBytes(StandardCharsets.UTF_8));
    }
}
