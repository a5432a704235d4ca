/*
 * Gives every pull-to-refresh spinner it is applied to a single green colour. The private
 * constructor keeps the class from being instantiated.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

/**
 * The app's look for pull-to-refresh spinners.
 */
public final class SwipeRefreshStyle {

    private SwipeRefreshStyle() {
    }

    public static void apply(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(R.color.palette_green);
    }
}
