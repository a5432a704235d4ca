/*
 * Wraps the re-login screen's argument bundle. fromBundle and toBundle each make a copy, so
 * changes to a bundle passed in or handed out never reach the held arguments.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The re-login screen's argument: the email of the signed-in account. */
public class MasterPasswordArgs implements NavArgs {
    private final Bundle arguments;

    private MasterPasswordArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static MasterPasswordArgs fromBundle(@NonNull Bundle bundle) {
        return new MasterPasswordArgs(new Bundle(bundle));
    }

    @NonNull
    public String getEmail() {
        // A missing email comes back as an empty string rather than null, which keeps the @NonNull
        // contract.
        return arguments.getString("email", "");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String email) {
            arguments.putString("email", email);
        }

        @NonNull
        public MasterPasswordArgs build() {
            return new MasterPasswordArgs(arguments);
        }
    }
}
