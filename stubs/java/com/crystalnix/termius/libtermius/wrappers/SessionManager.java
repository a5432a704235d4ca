// Stands in for the native SSH engine's session manager (not available here): it keeps the ids of
// the port-forwarding sessions the app registered (none until a tunnel starts, one per rule) and
// disconnects them. It also keeps the terminal sessions the app started (the host and the scripts
// run in each; no SSH connection is made) until they are disconnected, and lists the connected ones
// as active connections. It sends the engine's connections refresh broadcast when a session is
// added or ends. Binding its session service only marks it bound (there is no service); intent
// handlers run on the main looper once it is bound, as the service's callback would. It opens no
// SFTP session.
package com.crystalnix.termius.libtermius.wrappers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final List<Integer> pfSessionIds = new ArrayList<>();

    private boolean serviceBound;
    private final List<Runnable> pendingIntentHandlers = new ArrayList<>();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Marks the session service bound and runs the intent handlers queued until now.
     */
    public boolean bindService(Context context) {
        List<Runnable> handlers;
        synchronized (this) {
            serviceBound = true;
            handlers = new ArrayList<>(pendingIntentHandlers);
            pendingIntentHandlers.clear();
        }
        for (Runnable handler : handlers) {
            new Handler(Looper.getMainLooper()).post(handler);
        }
        return true;
    }

    public synchronized void unbindService(Context context) {
        serviceBound = false;
    }

    public synchronized boolean isSessionStorageServiceNull() {
        return !serviceBound;
    }

    /**
     * An intent handler runs on the main thread, as a bound service's callback does: posted at once while the
     * service is bound, else when bindService is called.
     */
    public void enqueueIntentHandler(SshNavigationDrawerActivity.IntentHandler intentHandler) {
        synchronized (this) {
            if (!serviceBound) {
                pendingIntentHandlers.add(intentHandler::dispatchIntent);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(intentHandler::dispatchIntent);
    }

    /**
     * No SFTP session is ever opened here, so there is none to disconnect.
     */
    public void disconnectAllSftpSessions() {
    }

    /** The broadcast the engine sends when its sessions change. */
    private static void refreshConnections() {
        LocalBroadcastManager.getInstance(TermiusApplication.getTermiusAppContext())
                .sendBroadcast(new Intent("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS"));
    }

    /** A rule's tunnel that already runs is kept: a rule has at most one. */
    public synchronized void addPFSession(int id) {
        if (!pfSessionIds.contains(id)) {
            pfSessionIds.add(id);
            refreshConnections();
        }
    }

    public synchronized List<Integer> getPFSessionsIds() {
        return new ArrayList<>(pfSessionIds);
    }

    public synchronized void disconnectPFSession(long id) {
        if (pfSessionIds.remove(Integer.valueOf((int) id))) {
            refreshConnections();
        }
    }

    private final Map<Integer, TerminalSession> terminalSessions = new LinkedHashMap<>();
    private int lastSessionId = 0;

    public synchronized int addTerminalSession(Host host) {
        TerminalSession session = new TerminalSession(++lastSessionId, host);
        terminalSessions.put(session.id, session);
        refreshConnections();
        return session.id;
    }

    /** The ids of the sessions still connected, oldest first. */
    public synchronized List<Integer> getTerminalSessionIds() {
        List<Integer> ids = new ArrayList<>();
        for (TerminalSession session : terminalSessions.values()) {
            if (session.connected) {
                ids.add(session.id);
            }
        }
        return ids;
    }

    /** One active connection per connected terminal session, oldest first. */
    public synchronized List<ActiveConnection> getActiveTerminalConnection() {
        List<ActiveConnection> connections = new ArrayList<>();
        for (Integer id : getTerminalSessionIds()) {
            connections.add(new ActiveConnection(id));
        }
        return connections;
    }

    public synchronized TerminalSession getTerminalSession(int id) {
        return terminalSessions.get(id);
    }

    public synchronized void disconnectTerminalSession(int id) {
        TerminalSession session = terminalSessions.get(id);
        if (session != null && session.connected) {
            session.connected = false;
            refreshConnections();
        }
    }

    public static class TerminalSession {
        public final int id;
        public final Host host;
        public final List<String> executedScripts = new ArrayList<>();
        private boolean connected = true;

        TerminalSession(int id, Host host) {
            this.id = id;
            this.host = host;
        }
    }
}
