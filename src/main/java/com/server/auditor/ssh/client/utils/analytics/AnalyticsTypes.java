/*
 * Holds only nested enums, and the private constructor keeps the holder from being instantiated.
 * There are three purchase sources and one action.
 */
package com.server.auditor.ssh.client.utils.analytics;

/**
 * Values the analytics events carry.
 */
public final class AnalyticsTypes {

    private AnalyticsTypes() {
    }

    /**
     * Where a subscription purchase was started.
     */
    public enum SubscriptionSource {
        MENU_WIDGET,
        PLAN_OVERVIEW,
        TRIAL_EXPIRED
    }

    /**
     * What led the user to the plan overview.
     */
    public enum PurchaseSubscriptionAction {
        LEARN_MORE
    }
}
