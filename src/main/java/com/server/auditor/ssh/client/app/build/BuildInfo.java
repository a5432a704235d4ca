/*
 * Reads the installed package's version name through the application context. It gives an empty
 * string when the name is null or the package can't be found.
 */
package com.server.auditor.ssh.client.app.build;

import android.content.Context;
import android.content.pm.PackageManager;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * The installed build's version name.
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    public static String getVersion() {
        // Null until TermiusApplication.onCreate has run, so this must not be called before then.
        Context context = TermiusApplication.getTermiusAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
