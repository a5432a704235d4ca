/*
 * Keeps the activity and listener it was built with and caches nothing between calls, so each
 * action reads the session manager as it is at that moment.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.interfaces.ConnectionActionsListener;

/**
 * Takes the terminals list's taps: a tapped session is opened; a session's info and editor go to
 * the ConnectionActionsListener with the session's host.
 */
public class TerminalItemHandler {

    private final Activity activity;
    private final ConnectionActionsListener connectionActionsListener;

    public TerminalItemHandler(Activity activity, ConnectionActionsListener connectionActionsListener) {
        this.activity = activity;
        this.connectionActionsListener = connectionActionsListener;
    }

    public void onSessionClick(int sessionId) {
        TerminalConnectionManager.openActiveTerminalSession(activity, sessionId);
    }

    public void onShowSessionInfo(int sessionId) {
        // The session must still be open: it is fetched by id and its host is read straight away.
        connectionActionsListener.onShowConnectionInfo(SessionManager.getInstance().getTerminalSession(sessionId).host);
    }

    public void onEditSession(int sessionId) {
        connectionActionsListener.onEditConnection(SessionManager.getInstance().getTerminalSession(sessionId).host);
    }
}
