/*
 * Sets the activity's title unless setEnabled(false) has been called; it starts enabled, and a
 * null activity is ignored.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.Activity;

/**
 * Shows the open group's title as the screen title; a screen that embeds the list turns it off.
 */
public class ToolbarHelper {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(Activity activity, CharSequence title) {
        if (enabled && activity != null) {
            activity.setTitle(title);
        }
    }
}
