/*
 * Sets the app's lock flag in secure storage at start and, when a PIN code is on, opens the PIN
 * screen.
 */
package com.server.auditor.ssh.client.utils.startup;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.storage.secure.SecureStorage;

/**
 * What the main screen does once at its start: without a PIN the app is unlocked; with one it
 * stays locked until the PIN screen confirms it.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void run(Activity activity) {
        AppSettings appSettings = AppSettings.getInstance();
        SecureStorage secureStorage = appSettings.getSecureStorage();
        if (new PinCodeHelper().isPinCodeEnabled(appSettings.getKeyValueStorage())) {
            // The lock is set before the PIN screen starts, so the app counts as locked from the
            // moment it opens.
            PinCodeHelper.setAppLocked(secureStorage, true);
            activity.startActivity(new Intent(activity, PinScreenActivity.class));
        } else {
            // Clearing the flag means a lock left from an earlier run does not block an app
            // without a PIN.
            PinCodeHelper.setAppLocked(secureStorage, false);
        }
    }
}
