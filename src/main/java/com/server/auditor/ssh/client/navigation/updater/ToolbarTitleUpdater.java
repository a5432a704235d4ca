/*
 * Holds the activity's action bar, which may be null, and sets its title from a TitleProvider's
 * string resource.
 */
package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.interfaces.TitleProvider;

/**
 * Shows the title of the screen just attached in the toolbar.
 */
public class ToolbarTitleUpdater {
    private final ActionBar actionBar;

    public ToolbarTitleUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void update(TitleProvider provider) {
        // Without an action bar, the update does nothing.
        if (actionBar != null) {
            actionBar.setTitle(provider.getTitleResId());
        }
    }
}
