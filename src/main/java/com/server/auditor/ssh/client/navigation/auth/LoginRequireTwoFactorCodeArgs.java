/*
 * A read-only view of the step's arguments, copied from the bundle LoginDirections builds with the
 * keys "email" and "encodedPasswordHex".
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The two-factor step's arguments: the email and the encoded password of the login it completes. */
public class LoginRequireTwoFactorCodeArgs implements NavArgs {
    private final Bundle arguments;

    private LoginRequireTwoFactorCodeArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static LoginRequireTwoFactorCodeArgs fromBundle(@NonNull Bundle bundle) {
        return new LoginRequireTwoFactorCodeArgs(new Bundle(bundle));
    }

    @NonNull
    public String getEmail() {
        // A missing key yields the given default rather than null, which keeps the @NonNull
        // promise.
        return arguments.getString("email", "");
    }

    @NonNull
    public String getEncodedPasswordHex() {
        return arguments.getString("encodedPasswordHex", "");
    }
}
