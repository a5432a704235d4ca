/*
 * Holds the registration arguments in one bundle. fromBundle copies the bundle it is given and
 * toBundle hands out another copy, so no caller shares the bundle held here. The Builder fills its
 * bundle directly, and build hands that same bundle to the new args.
 */
package com.server.auditor.ssh.client.navigation.auth;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

/**
 * The registration screen's arguments: the email to start with (may be null), where the sign-up
 * was asked for (source), whether a quick import asked for it, whether the welcome screen did, and
 * for a single-sign-on sign-up the sign-in provider's token and the provider (sourceType).
 */
public class RegistrationArgs implements NavArgs {
    private final Bundle arguments;

    private RegistrationArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static RegistrationArgs fromBundle(@NonNull Bundle bundle) {
        return new RegistrationArgs(new Bundle(bundle));
    }

    @Nullable
    public String getEmail() {
        return arguments.getString("email");
    }

    /**
     * Absent numbers read as 0 through Bundle.getInt, so an unset source or sourceType is 0.
     */
    public int getSource() {
        return arguments.getInt("source");
    }

    public boolean getQuickImportRequest() {
        // Reads false when the bundle has no such key.
        return arguments.getBoolean("quickImportRequest");
    }

    @Nullable
    public String getFirebaseToken() {
        // Null when the bundle carries no token.
        return arguments.getString("firebaseToken");
    }

    public int getSourceType() {
        return arguments.getInt("sourceType");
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
        public Builder setFromWelcomeScreen(boolean fromWelcomeScreen) {
            arguments.putBoolean("fromWelcomeScreen", fromWelcomeScreen);
            return this;
        }

        @NonNull
        public Builder setFirebaseToken(@Nullable String firebaseToken) {
            arguments.putString("firebaseToken", firebaseToken);
            return this;
        }

        @NonNull
        public Builder setSourceType(int sourceType) {
            arguments.putInt("sourceType", sourceType);
            return this;
        }

        @NonNull
        public RegistrationArgs build() {
            // No copy is made: setters called on this builder after build also change the built
            // args.
            return new RegistrationArgs(arguments);
        }
    }
}
