// Stands in for the native engine's terminal connection manager (not available here): a serial
// host's session opens only on a USB device the app has permission for; the opened sessions are
// kept with their line settings. A terminal session to a host is registered with SessionManager
// (no SSH connection is made) and a script run in it is recorded there. There is no terminal
// screen: opening a session records it as the opened one. Port knocking is real:
// the listed TCP ports of the host are opened in order on a background thread, and progress,
// success or the error are reported on the main thread.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.portknocking.PortKnockingCallback;
import com.server.auditor.ssh.client.portknocking.PortKnockingState;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

public class TerminalConnectionManager {

    private static final List<SerialProperties> serialSessions = new ArrayList<>();
    private static final int KNOCK_TIMEOUT_MS = 3000;
    private static int openedSessionId = -1;

    public static synchronized void startHostTerminalSession(Activity activity, Host host) {
        SerialProperties serial = host.getSerialProperties();
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        if (serial != null && usbManager.hasPermission(serial.getDevice())) {
            serialSessions.add(serial);
        }
    }

    public static synchronized List<SerialProperties> getSerialSessions() {
        return new ArrayList<>(serialSessions);
    }

    public static int startTerminalSession(Activity activity, Host host) {
        return SessionManager.getInstance().addTerminalSession(host);
    }

    /**
     * The connection is a stored host; a session keeps the host it runs on.
     */
    public static int startTerminalSession(Activity activity, Connection connection) {
        return startTerminalSession(activity, (Host) connection);
    }

    public static synchronized void openActiveTerminalSession(Activity activity, int sessionId) {
        openedSessionId = sessionId;
    }

    /** The session last opened, or -1 before any. */
    public static synchronized int getOpenedSessionId() {
        return openedSessionId;
    }

    public static void runScript(int sessionId, String script) {
        SessionManager manager = SessionManager.getInstance();
        synchronized (manager) {
            manager.getTerminalSession(sessionId).executedScripts.add(script);
        }
    }

    /**
     * The script lists the ports to knock (numbers separated by anything else, e.g. "7000 8000").
     */
    public static void portKnocking(Host host, String script, PortKnockingCallback callback) {
        List<Integer> ports = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\d+").matcher(script == null ? "" : script);
        while (matcher.find()) {
            ports.add(Integer.parseInt(matcher.group()));
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        CompletableJob job = JobKt.Job(null);
        callback.onJobCreated(job);
        callback.onProgress(PortKnockingState.Started, 0, ports.size());
        new Thread(() -> {
            try {
                for (int i = 0; i < ports.size() && job.isActive(); i++) {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(host.getHost(), ports.get(i)), KNOCK_TIMEOUT_MS);
                    }
                    int knocked = i + 1;
                    mainHandler.post(() -> {
                        if (job.isActive()) {
                            callback.onProgress(PortKnockingState.Knocking, knocked, ports.size());
                        }
                    });
                }
                mainHandler.post(() -> {
                    if (job.complete()) {
                        callback.onSuccess();
                    }
                });
            } catch (IOException e) {
                mainHandler.post(() -> {
                    if (job.isActive()) {
                        job.cancel(null);
                        callback.onError(e);
                    }
                });
            }
        }).start();
    }
}
