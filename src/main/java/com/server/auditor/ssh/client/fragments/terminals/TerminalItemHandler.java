package com.server.auditor.ssh.client.fragments.terminals;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.interfaces.ConnectionActionsListener;

/**
 * Takes the terminals list's taps: a tapped session is opened.
 */
public class TerminalItemHandler {

    private final Activity activity;

    public TerminalItemHandler(Activity activity, ConnectionActionsListener connectionActionsListener) {
        this.activity = activity;
    }

    public void onSessionClick(int sessionId) {
        TerminalConnectionManager.openActiveTerminalSession(activity, sessionId);
    }
}
