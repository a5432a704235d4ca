/*
 * A singleton that turns user actions into analytics events. Each method calls track on the shared
 * Analytics instance with a fixed event name and its values. Only markInstallAuthyShown also
 * writes a setting, the flag under KEY_INSTALL_AUTHY_SHOWN.
 */
package com.server.auditor.ssh.client.utils.preferences;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.analytics.Analytics;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents;

/**
 * The app's reports of what the user does, sent to the analytics service.
 */
public class AppPreferences {

    public static final String KEY_INSTALL_AUTHY_SHOWN = "install_authy_shown";

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final AppPreferences INSTANCE = new AppPreferences();

    /**
     * Fetched once, when the singleton is built, and used by every report.
     */
    private final Analytics analytics = Analytics.getInstance();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    public void onOnboardingStarted() {
        analytics.track("OnboardingStarted");
    }

    public void setWelcomeScreenExperiment(String value) {
        analytics.track("WelcomeScreenExperiment", value);
    }

    public void onSlideSelected(int position) {
        // The slide's position is sent as given, with no range check.
        analytics.track("OnboardingSlideSelected", position);
    }

    public void onContinueWithoutAccount(int position) {
        analytics.track("ContinueWithoutAccount", position);
    }

    public void reportOnboardingStep(AvoAnalyticsEvents.OnboardingStep step) {
        analytics.track("OnboardingStep", step);
    }

    public void reportConfirmationAnswer(AvoAnalyticsEvents.ConfirmationAnswer answer) {
        analytics.track("ConfirmationAnswer", answer);
    }

    /**
     * Remembers that the install-Authy prompt was shown.
     */
    public void markInstallAuthyShown() {
        // The true flag is stored first and the event tracked after it. Both happen on every call,
        // even when the flag was already set.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                .putBoolean(KEY_INSTALL_AUTHY_SHOWN, true).apply();
        analytics.track("InstallAuthyShown");
    }

    public void reportCopyDownloadLinkClicked() {
        analytics.track("CopyDownloadLinkClicked");
    }

    public void reportGetLinkViaEmailClicked() {
        analytics.track("GetLinkViaEmailClicked");
    }

    public void trackScreenShown() {
        analytics.track("ScreenShown");
    }

    public void trackConnection(Host host, String source) {
        // Sends the host's type, not the host itself, along with where the connection was started
        // from.
        analytics.track("Connection", host.getHostType(), source);
    }

    public void trackSharingCancelled() {
        analytics.track("SharingCancelled");
    }

    public void trackKeyCreated(int lockedKeys, int identitiesCount, int unlockedKeys,
                                AvoAnalyticsEvents.KeyStorage keyStorage,
                                AvoAnalyticsEvents.KeyOrigin keyOrigin,
                                AvoAnalyticsEvents.KeyKind keyKind) {
        // The values go in parameter order: the three key counts first, then the storage, origin
        // and kind enums.
        analytics.track("KeyCreated", lockedKeys, identitiesCount, unlockedKeys, keyStorage, keyOrigin, keyKind);
    }
}
