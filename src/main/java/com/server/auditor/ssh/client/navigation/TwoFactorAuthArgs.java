/*
 * Wraps a bundle holding one string, the action, under the key "action". The Builder fills it, and
 * toBundle hands out a copy for navigation.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/** The two-factor screen's argument: the action it was opened for. */
public class TwoFactorAuthArgs implements NavArgs {
    private final Bundle arguments;

    private TwoFactorAuthArgs(Bundle arguments) {
        this.arguments = arguments;
    }

    @NonNull
    public Bundle toBundle() {
        // Returns a copy, so changes the caller makes to the returned bundle do not reach these
        // args.
        return new Bundle(arguments);
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();

        public Builder(@NonNull String action) {
            arguments.putString("action", action);
        }

        @NonNull
        public TwoFactorAuthArgs build() {
            return new TwoFactorAuthArgs(arguments);
        }
    }
}
