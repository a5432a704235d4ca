/*
 * Holds the enum values sent as analytics properties, such as onboarding steps and key storage,
 * plus one event helper. The nested enums are only value sets. logPortForwardingRuleCreated sends
 * its event through the shared Analytics instance.
 */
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

    public enum OnboardingScreen {
        STARTUP_SNIPPET, AGENT_FORWARDING_SCREEN, HOST_CHAINING_SCREEN, PROXIES_SCREEN,
        SYNCHRONIZATION_SCREEN, FINGERPRINT_UNLOCK_SCREEN, ENVIRONMENT_VARIABLES_SCREEN,
        TRY_PREMIUM_SCREEN, PATTERN_LOCK_SCREEN, FINGERPRINT_GESTURES_SCREEN, SERIAL,
        SNIPPETS_MULTI_EXEC, PORT_KNOCKING
    }

    public enum OnboardingStep { BEFORE_YOU_PROCEED, ENTER_PASSWORD, FORGOT_PASSWORD, SUCCESS }

    public enum ConfirmationAnswer { YES, NO }

    private AvoAnalyticsEvents() {
    }

    /**
     * Fires the event by its name alone, with no further values.
     */
    public static void logPortForwardingRuleCreated() {
        Analytics.getInstance().track("PortForwardingRuleCreated");
    }
}
