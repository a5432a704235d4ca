/*
 * Pairs an entry view with its PathItem, so that a drag can highlight the view and know which path
 * it is over. PathLayoutHelper builds it from the view's tag.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import com.server.auditor.ssh.client.models.path.PathItem;

/**
 * A path bar entry that items can be dropped on.
 */
public class PathDropTarget {

    final View view;
    final PathItem item;

    PathDropTarget(View view, PathItem item) {
        this.view = view;
        this.item = item;
    }
}
