/*
 * The activity implements these so that a section can start a quick connect from an icon, or a
 * serial connect.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

/**
 * The connect actions a section offers that the activity opens.
 */
public interface ContainerCallbacks {
    void onQuickConnectClick(View icon);

    void onSerialConnectClick();
}
