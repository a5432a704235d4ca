/*
 * Static helpers that clear the stored account through AppSettings when a session ends, whether
 * the server forced the end or confirmed it.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppSettings;

/**
 * Ends the signed-in state on this device.
 */
public final class LogoutHelper {

    /**
     * Private so the class is only used through its static methods.
     */
    private LogoutHelper() {
    }

    /**
     * The server ended the session: the account is dropped without asking the server again.
     */
    public static void forceLogout(Activity activity) {
        AppSettings.getInstance().clearAccount();
    }

    /**
     * Runs once the server confirmed the logout. This build keeps no biometric keys, so there
     * is nothing to keep or drop for {@code keepBiometricKeys}.
     */
    public static void finishLogout(Activity activity, boolean keepBiometricKeys) {
        AppSettings.getInstance().clearAccount();
    }
}
