/*
 * Callbacks of BillingHelper. The default methods let an implementer ignore the already-owned and
 * nothing-to-restore outcomes.
 */
package com.server.auditor.ssh.client.billing;

/**
 * Results of BillingHelper. A purchase that is not completed reports nothing.
 */
public interface BillingCallback {
    void onBillingReady();

    void onSubscriptionPurchased();

    default void onSubscriptionAlreadyExist() {
    }

    default void onNothingToRestore() {
    }
}
