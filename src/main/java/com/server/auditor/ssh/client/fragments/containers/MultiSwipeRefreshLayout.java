/*
 * Lets a swipe-to-refresh wrap several scrolling children. The listed ids are looked up again on
 * every check, and a pull is blocked while any visible one can still scroll up.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts only when none of the given children can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Empty until set, so every check returns false and a pull always starts.
     */
    private int[] swipeableChildren = new int[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildren) {
            View child = findViewById(id);
            // Missing or hidden children are ignored, and -1 asks whether the view can still
            // scroll toward its top.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
