/*
 * Turns each connectivity broadcast into one onOnline or onOffline call on a single listener. The
 * choice depends on the active network's state at the moment the broadcast arrives. The listener
 * can be set or replaced at any time, and broadcasts that arrive before one is set are dropped.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.interfaces.NetworkStateListener;

/**
 * Tells its listener when the device goes online or offline.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is present but not
        // connected all count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onOnline();
        } else {
            listener.onOffline();
        }
    }
}
