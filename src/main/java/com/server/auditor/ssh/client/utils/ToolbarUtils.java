/*
 * Tints a toolbar with one colour. Each icon present is mutated, tinted and set back, then the
 * title and subtitle text take the colour.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;

/**
 * Colours a toolbar's elements: navigation and overflow icons, title and subtitle.
 */
public final class ToolbarUtils {

    private ToolbarUtils() {
    }

    public static void tintToolbar(Toolbar toolbar, @ColorInt int color) {
        // A null toolbar is ignored, as is a missing navigation or overflow icon below.
        if (toolbar == null) return;
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate gives this icon its own state, so the tint does not reach other places that
            // share the same drawable.
            navigationIcon = navigationIcon.mutate();
            navigationIcon.setTint(color);
            toolbar.setNavigationIcon(navigationIcon);
        }
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon = overflowIcon.mutate();
            overflowIcon.setTint(color);
            toolbar.setOverflowIcon(overflowIcon);
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
    }
}
