/*
 * An immutable description of one page: string resources for the title and text, an image resource
 * whose kind depends on imageIsAttr, and the OnboardingScreen value it is tagged with.
 */
package com.server.auditor.ssh.client.onboarding;

import androidx.annotation.StringRes;

import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents.OnboardingScreen;

/**
 * One feature onboarding page. imageRes is a theme attribute when imageIsAttr is true, else a
 * drawable.
 */
public final class OnboardingPage {
    private final int titleRes;
    private final int descriptionRes;
    private final int imageRes;
    private final OnboardingScreen screen;
    private final boolean imageIsAttr;

    public OnboardingPage(@StringRes int titleRes, @StringRes int descriptionRes, int imageRes,
                          OnboardingScreen screen, boolean imageIsAttr) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
        this.screen = screen;
        this.imageIsAttr = imageIsAttr;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * Callers must check this before using getImageRes. When it is true, the value has to be
     * resolved against the theme first, as OnboardingActivity does.
     */
    public boolean isImageAttr() {
        return imageIsAttr;
    }
}
