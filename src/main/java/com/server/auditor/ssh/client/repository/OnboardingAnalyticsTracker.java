/*
 * Forwards onboarding UI events to AppPreferences as analytics reports. Step events go to
 * reportOnboardingStep and yes/no answers go to reportConfirmationAnswer. The class keeps no state
 * of its own, so the methods can be called in any order.
 */
package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.utils.preferences.AppPreferences;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents.ConfirmationAnswer;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents.OnboardingStep;

import java.util.Objects;

public final class OnboardingAnalyticsTracker {
    private final AppPreferences analytics;

    public OnboardingAnalyticsTracker(AppPreferences appPreferences) {
        // A null argument throws NullPointerException with the message "avoAnalytics".
        Objects.requireNonNull(appPreferences, "avoAnalytics");
        this.analytics = appPreferences;
    }

    public final void trackBeforeYouProceed() {
        this.analytics.reportOnboardingStep(OnboardingStep.BEFORE_YOU_PROCEED);
    }

    public final void trackEnterPassword() {
        this.analytics.reportOnboardingStep(OnboardingStep.ENTER_PASSWORD);
    }

    public final void trackForgotPassword() {
        this.analytics.reportOnboardingStep(OnboardingStep.FORGOT_PASSWORD);
    }

    /**
     * trackNo and trackYes report a confirmation answer instead of an onboarding step.
     */
    public final void trackNo() {
        this.analytics.reportConfirmationAnswer(ConfirmationAnswer.NO);
    }

    public final void trackSuccess() {
        this.analytics.reportOnboardingStep(OnboardingStep.SUCCESS);
    }

    public final void trackYes() {
        this.analytics.reportConfirmationAnswer(ConfirmationAnswer.YES);
    }
}
