/*
 * Holds the Screen enum; SNIPPETS is its only value.
 */
package com.server.auditor.ssh.client.utils.analytics;

/**
 * Values the analytics events carry.
 */
public final class AnalyticsEvents {

    private AnalyticsEvents() {
    }

    public enum Screen {
        SNIPPETS
    }
}
