/*
 * Checks an address against Android's EMAIL_ADDRESS pattern. Null is invalid, and the whole string
 * must match.
 */
package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
