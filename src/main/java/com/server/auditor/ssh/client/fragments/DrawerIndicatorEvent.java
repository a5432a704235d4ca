/*
 * Carries one flag to the main screen; the field is public and mutable.
 */
package com.server.auditor.ssh.client.fragments;

/**
 * Asks the main screen to unlock ({@code enabled}) or lock its drawer.
 */
public class DrawerIndicatorEvent {
    public boolean enabled;

    public DrawerIndicatorEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
