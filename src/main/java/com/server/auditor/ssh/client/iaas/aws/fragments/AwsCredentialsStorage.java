/*
 * Clears the stored AWS credentials by writing a zero-length byte array under each key in KEYS in
 * the app's key-value storage.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;

/**
 * Forgets the AWS credentials that AwsCredentialsViewModel keeps, under the same keys.
 */
public final class AwsCredentialsStorage {

    /**
     * These must match the keys AwsCredentialsViewModel writes, or clear leaves the kept values in
     * place.
     */
    private static final String[] KEYS = {
            "6150B9DD15CA7CE6C1BE16FFDD83",
            "617F64535997E3A43AE129A5C868",
            "6177735F73335F726567696F6E5F6E616D65",
            "6177735F73335F6275636B65745F6E616D65"
    };

    private AwsCredentialsStorage() {
    }

    public static void clear() {
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        // Each key is overwritten, not removed.
        for (String key : KEYS) {
            keyValueStorage.putByteArray(key, new byte[0]);
        }
    }
}
