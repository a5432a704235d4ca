/*
 * Reads and writes the login screen's arguments in a bundle under the keys "email" and "source".
 * fromBundle and toBundle each copy, so neither side shares the bundle it was given.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

/**
 * The login screen's arguments: the email to start with (may be null) and where the login was
 * asked for (source).
 */
public class LoginArgs implements NavArgs {
    private final Bundle arguments;

    private LoginArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static LoginArgs fromBundle(@NonNull Bundle bundle) {
        return new LoginArgs(new Bundle(bundle));
    }

    @Nullable
    public String getEmail() {
        return arguments.getString("email");
    }

    public int getSource() {
        // Bundle.getInt gives 0 when no source was set.
        return arguments.getInt("source");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        @NonNull
        public Builder setEmail(@Nullable String email) {
            arguments.putString("email", email);
            return this;
        }

        @NonNull
        public Builder setSource(int source) {
            arguments.putInt("source", source);
            return this;
        }

        @NonNull
        public LoginArgs build() {
            // The built args keep the builder's own bundle, so setters called on the same builder
            // afterwards also change them.
            return new LoginArgs(arguments);
        }
    }
}
