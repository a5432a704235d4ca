/*
 * Wraps the sign-up arguments the same way: fixed keys, copies in fromBundle and toBundle, and a
 * builder whose bundle the built object keeps.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * The single-sign-on sign-up's arguments: the email, the sign-in provider's token, the provider
 * (sourceType) and where the sign-up was asked for (source).
 */
public class SsoSignUpArgs {
    private final Bundle arguments;

    private SsoSignUpArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static SsoSignUpArgs fromBundle(@NonNull Bundle bundle) {
        return new SsoSignUpArgs(new Bundle(bundle));
    }

    @NonNull
    public String getEmail() {
        // An absent or null value reads as an empty string, so callers never get null here.
        return arguments.getString("email", "");
    }

    @NonNull
    public String getFirebaseToken() {
        return arguments.getString("firebaseToken", "");
    }

    public int getSourceType() {
        // An absent key reads as 0, so a bundle missing either number still yields a value.
        return arguments.getInt("sourceType");
    }

    public int getSource() {
        return arguments.getInt("source");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        /**
         * All four values are required here, so a bundle built this way has every key.
         */
        public Builder(@NonNull String email, @NonNull String firebaseToken, int sourceType, int source) {
            arguments.putString("email", email);
            arguments.putString("firebaseToken", firebaseToken);
            arguments.putInt("sourceType", sourceType);
            arguments.putInt("source", source);
        }

        @NonNull
        public SsoSignUpArgs build() {
            return new SsoSignUpArgs(arguments);
        }
    }
}
