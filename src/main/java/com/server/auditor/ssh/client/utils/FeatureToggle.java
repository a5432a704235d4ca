/*
 * isEnabled always returns true, so every feature it guards is shown.
 */
package com.server.auditor.ssh.client.utils;

/**
 * Switches a feature of a screen on; the features it guards are enabled in this build.
 */
public class FeatureToggle {

    public boolean isEnabled() {
        return true;
    }
}
