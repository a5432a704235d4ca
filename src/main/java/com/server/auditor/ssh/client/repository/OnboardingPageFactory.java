/*
 * Builds the OnboardingPage for a numeric page id. Each page bundles a title string, a description
 * string, an image resource, the analytics screen, and a flag saying whether the image is a theme
 * attribute or a drawable. Every branch of the switch assigns all five values, which is why they
 * can be used at the return. Ids with no case of their own fall to default, which produces the
 * same page as id 100. For example, 104, 110 or 999 all give the snippets page with
 * STARTUP_SNIPPET.
 */
package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.onboarding.OnboardingPage;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents.OnboardingScreen;

public final class OnboardingPageFactory {
    public final OnboardingPage createPage(int pageId) {
        int titleRes;
        int descriptionRes;
        int imageRes;
        // true when the image is a theme attribute rather than a drawable
        boolean imageIsAttr;
        OnboardingScreen screen;
        // Java picks the matching case wherever it is written, so the default placed between 103
        // and 105 runs only for unmatched ids and does not swallow 105 or later cases.
        switch (pageId) {
            case 100:
                titleRes = R.string.onboarding_automation_title;
                descriptionRes = R.string.onboarding_snippets_description;
                // R.attr values are theme attributes that must be resolved against the current
                // theme to get the actual image, which is why imageIsAttr is true here.
                imageRes = R.attr.onboarding_snippets_image;
                screen = OnboardingScreen.STARTUP_SNIPPET;
                imageIsAttr = true;
                break;
            case 101:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_agent_forwarding_title;
                descriptionRes = R.string.onboarding_dark_agent_forwarding_description;
                // A drawable id can be used directly, so the flag is false.
                imageRes = R.drawable.agent_forwarding;
                screen = OnboardingScreen.AGENT_FORWARDING_SCREEN;
                break;
            case 102:
                titleRes = R.string.onboarding_dark_host_chaining_title;
                descriptionRes = R.string.onboarding_dark_host_chaining_description;
                imageRes = R.attr.host_chain_onboarding_picture;
                screen = OnboardingScreen.HOST_CHAINING_SCREEN;
                imageIsAttr = true;
                break;
            case 103:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_proxies_title;
                descriptionRes = R.string.onboarding_dark_proxies_description;
                imageRes = R.drawable.proxies;
                screen = OnboardingScreen.PROXIES_SCREEN;
                break;
            // Same values as case 100, so an unknown id still yields a valid page instead of
            // leaving the locals unassigned.
            default:
                titleRes = R.string.onboarding_automation_title;
                descriptionRes = R.string.onboarding_snippets_description;
                imageRes = R.attr.onboarding_snippets_image;
                screen = OnboardingScreen.STARTUP_SNIPPET;
                imageIsAttr = true;
                break;
            case 105:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_sync_title;
                descriptionRes = R.string.onboarding_dark_sync_description;
                imageRes = R.drawable.sync;
                screen = OnboardingScreen.SYNCHRONIZATION_SCREEN;
                break;
            case 106:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_fingerprint_unlock_title;
                descriptionRes = R.string.onboarding_dark_fingerprint_unlock_description;
                imageRes = R.drawable.fingerprint_unlock;
                screen = OnboardingScreen.FINGERPRINT_UNLOCK_SCREEN;
                break;
            case 107:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_environment_variables_title;
                descriptionRes = R.string.onboarding_dark_environment_variables_description;
                imageRes = R.drawable.variables;
                screen = OnboardingScreen.ENVIRONMENT_VARIABLES_SCREEN;
                break;
            // The only page that reports TRY_PREMIUM_SCREEN.
            case 111:
                titleRes = R.string.onboarding_dark_full_set_title;
                descriptionRes = R.string.onboarding_dark_full_set_description;
                imageRes = R.drawable.terminal_tools;
                imageIsAttr = false;
                screen = OnboardingScreen.TRY_PREMIUM_SCREEN;
                break;
            case 112:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_pattern_lock_title;
                descriptionRes = R.string.onboarding_dark_pattern_lock_description;
                imageRes = R.drawable.pattern_lock;
                screen = OnboardingScreen.PATTERN_LOCK_SCREEN;
                break;
            case 118:
                imageIsAttr = false;
                titleRes = R.string.onboarding_dark_fingerprint_gestures_title;
                descriptionRes = R.string.onboarding_dark_fingerprint_gestures_description;
                imageRes = R.drawable.fingerprint_gestures;
                screen = OnboardingScreen.FINGERPRINT_GESTURES_SCREEN;
                break;
            case 119:
                titleRes = R.string.onboarding_serial_connect_title;
                descriptionRes = R.string.onboarding_serial_connect_description;
                imageRes = R.attr.onboarding_serial_connect_image;
                screen = OnboardingScreen.SERIAL;
                imageIsAttr = true;
                break;
            case 120:
                // Pages 100, 120 and 121 share onboarding_automation_title but differ in
                // description, image attribute and screen.
                titleRes = R.string.onboarding_automation_title;
                descriptionRes = R.string.onboarding_snippets_multi_exec_description;
                imageRes = R.attr.snippets_multi_exec_image;
                imageIsAttr = true;
                screen = OnboardingScreen.SNIPPETS_MULTI_EXEC;
                break;
            case 121:
                titleRes = R.string.onboarding_automation_title;
                descriptionRes = R.string.onboarding_port_knocking_description;
                imageRes = R.attr.port_knocking_image;
                imageIsAttr = true;
                screen = OnboardingScreen.PORT_KNOCKING;
                break;
        }
        // The argument order is title, description, image, screen, then flag; swapping the three
        // int ids would still compile.
        return new OnboardingPage(titleRes, descriptionRes, imageRes, screen, imageIsAttr);
    }
}
