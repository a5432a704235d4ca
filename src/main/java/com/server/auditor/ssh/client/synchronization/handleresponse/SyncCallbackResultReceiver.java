/*
 * A single callback that delivers a result code plus a Bundle whose bundle_action names what
 * finished.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

public interface SyncCallbackResultReceiver {
    void onServiceCallback(int resultCode, Bundle resultData);
}
