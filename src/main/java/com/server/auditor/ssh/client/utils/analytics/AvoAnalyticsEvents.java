package com.server.auditor.ssh.client.utils.analytics;

/**
 * The analytics events' names and property values.
 */
public final class AvoAnalyticsEvents {

    public enum KeyStorage { LOCAL }

    public enum KeyOrigin { GENERATED }

    public enum KeyKind { SSH_KEY }

    public enum StorageType { CLOUD, LOCAL, SEPKEY }

    public enum KeyType { SSH_KEY, BIOMETRIC_KEY }

    private AvoAnalyticsEvents() {
    }

    public static void logPortForwardingRuleCreated() {
        Analytics.getInstance().track("PortForwardingRuleCreated");
    }
}
