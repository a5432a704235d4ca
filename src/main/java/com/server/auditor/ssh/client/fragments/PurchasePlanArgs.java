/*
 * Packs the action name into a Bundle under the key "action" for the plan overview screen. The
 * constructor is private, so callers go through Builder: build() and then toBundle() give the
 * screen's arguments.
 */
package com.server.auditor.ssh.client.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Arguments of the plan overview (PurchasePlan): what led the user there, as a
 * PurchaseSubscriptionAction name.
 */
public final class PurchasePlanArgs {
    private final String action;

    private PurchasePlanArgs(String action) {
        this.action = action;
    }

    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        return bundle;
    }

    public static final class Builder {
        private final String action;

        public Builder(@NonNull String action) {
            this.action = action;
        }

        @NonNull
        public PurchasePlanArgs build() {
            return new PurchasePlanArgs(action);
        }
    }
}
