/*
 * A single shared instance turns every report and track call into one info-level log line under
 * the Analytics tag, and setVersion both stores the version and logs it.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import java.util.Arrays;

/**
 * Stands in for the analytics service the app reports its events to: each event is written to the
 * device log with its properties.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    private volatile String version = "";

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void track(String event, Object... properties) {
        Log.i(TAG, event + " " + Arrays.toString(properties));
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        track("Version", version);
    }

    public void trackEditHostOpened() {
        track("EditHostOpened");
    }

    public void trackEditGroupOpened() {
        track("EditGroupOpened");
    }

    public void trackSftpOpened() {
        track("SftpOpened");
    }

    public void reportNewSnippetClick() {
        track("NewSnippetClick");
    }

    public void reportNewPackageClick() {
        track("NewPackageClick");
    }

    public void reportSnippetsScreenOpen() {
        track("SnippetsScreenOpen");
    }

    public void reportSnippetSharingStart() {
        track("SnippetSharingStart");
    }

    public void reportPackageDeleted(SnippetPackageDBModel snippetPackage) {
        track("PackageDeleted", snippetPackage.isShared());
    }

    public void reportSnippetsDeleted(int total, int deleted) {
        track("SnippetsDeleted", total, deleted);
    }

    public void reportActionModeStart(AnalyticsEvents.Screen screen) {
        track("ActionModeStart", screen);
    }
}
