/*
 * Holds one static lifecycle step for activities to call when they stop; the private constructor
 * keeps the class from being instantiated.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;

/**
 * Lifecycle steps the app's screens share.
 */
public final class ActivityLifecycleUtils {

    private ActivityLifecycleUtils() {
    }

    /**
     * A screen that leaves (not one recreated for a configuration change) locks the app when a PIN
     * is set.
     */
    public static void onActivityStopped(Activity activity) {
        AppSettings appSettings = AppSettings.getInstance();
        // The configuration check comes first, so a rotation skips the PIN lookup; the PIN setting
        // is read from key-value storage, but the lock flag goes to secure storage.
        if (!activity.isChangingConfigurations()
                && new PinCodeHelper().isPinCodeEnabled(appSettings.getKeyValueStorage())) {
            PinCodeHelper.setAppLocked(appSettings.getSecureStorage(), true);
        }
    }
}
