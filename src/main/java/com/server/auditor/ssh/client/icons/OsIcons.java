/*
 * Picks an icon by matching an OS model type string against the enum constant names, and loads the
 * chosen icon's drawable for a context.
 */
package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import java.util.Locale;

/**
 * The icon of a connection by the OS its host reports (the host's os model type), and the icon of
 * the local terminal.
 */
public enum OsIcons {
    LOCAL(R.drawable.ic_os_local),
    LINUX(R.drawable.ic_os_linux),
    MACOS(R.drawable.ic_os_macos),
    WINDOWS(R.drawable.ic_os_windows),
    UNKNOWN(R.drawable.ic_os_unknown);

    private final int drawableRes;

    OsIcons(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public static OsIcons fromOsModelType(String osModelType) {
        for (OsIcons icon : values()) {
            // Upper-casing with the root locale makes the match case-insensitive, so linux and
            // Linux both give LINUX. A null type is compared as null, never matches, and falls
            // through to UNKNOWN.
            if (icon.name().equals(osModelType == null ? null : osModelType.toUpperCase(Locale.ROOT))) {
                return icon;
            }
        }
        return UNKNOWN;
    }

    public Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
