/*
 * Wraps the sign-in screen's argument bundle under fixed keys. fromBundle and toBundle copy the
 * bundle, so the wrapper and the navigation bundle do not share later changes.
 */
package com.server.auditor.ssh.client.fragments.sso;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The single-sign-on sign-in screen's arguments: the email, the sign-in provider's token or the
 * enterprise domain's token, the provider (sourceType) and whether the team requires single sign-on.
 */
public class SsoSignInArgs {
    private final Bundle arguments;

    private SsoSignInArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public static SsoSignInArgs fromBundle(@NonNull Bundle bundle) {
        // The copy is shallow: the key map is new, but the values in it are shared.
        return new SsoSignInArgs(new Bundle(bundle));
    }

    @Nullable
    public String getFirebaseToken() {
        return arguments.getString("firebaseToken");
    }

    @Nullable
    public String getSsoDomainToken() {
        return arguments.getString("ssoDomainToken");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        /**
         * Either token may be null; putString stores the null, and the getter then returns null.
         */
        public Builder(@NonNull String email, @Nullable String firebaseToken, @Nullable String ssoDomainToken,
                       int sourceType) {
            arguments.putString("email", email);
            arguments.putString("firebaseToken", firebaseToken);
            arguments.putString("ssoDomainToken", ssoDomainToken);
            arguments.putInt("sourceType", sourceType);
        }

        @NonNull
        public Builder setIsSsoTeam(boolean isSsoTeam) {
            arguments.putBoolean("isSsoTeam", isSsoTeam);
            return this;
        }

        @NonNull
        public SsoSignInArgs build() {
            // The built object keeps the builder's own bundle, so calling setIsSsoTeam after build
            // still changes it.
            return new SsoSignInArgs(arguments);
        }
    }
}
