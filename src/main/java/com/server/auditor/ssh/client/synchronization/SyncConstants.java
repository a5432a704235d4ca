/*
 * Holds the shared format for last-sync timestamps, on a 24-hour clock with seconds;
 * Locale.ENGLISH keeps its output independent of the device's language.
 */
package com.server.auditor.ssh.client.synchronization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncConstants {

    public static final class LastSyncTime {
        public static final DateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
