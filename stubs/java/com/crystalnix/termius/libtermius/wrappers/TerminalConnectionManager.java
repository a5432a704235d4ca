// Stands in for the native engine's terminal connection manager (not available here): a serial
// host's session opens only on a USB device the app has permission for; the opened sessions are
// kept with their line settings.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SerialProperties;

import java.util.ArrayList;
import java.util.List;

public class TerminalConnectionManager {

    private static final List<SerialProperties> serialSessions = new ArrayList<>();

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
}
