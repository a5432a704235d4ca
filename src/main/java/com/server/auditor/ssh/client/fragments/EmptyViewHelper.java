/*
 * Holds the two views it switches and decides, from the list state and the search query, which of
 * them is visible.
 */
package com.server.auditor.ssh.client.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Shows a list's empty view (with its hint) when the list is empty, or the search hint instead
 * when the list is empty because of a search.
 */
public class EmptyViewHelper {

    private View emptyView;
    private View searchHintView;

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setSearchHintView(View searchHintView) {
        this.searchHintView = searchHintView;
    }

    public void setHintText(int resId) {
        // Does nothing when no empty view was set or when it has no empty_hint child.
        TextView hint = emptyView == null ? null : emptyView.findViewById(R.id.empty_hint);
        if (hint != null) {
            hint.setText(resId);
        }
    }

    public void update(boolean showEmpty, boolean isTeam, String query) {
        // null and "" both mean no search. With showEmpty true and query "ab", the empty view is
        // hidden and the search hint shows; with showEmpty false, both are hidden.
        boolean searching = !TextUtils.isEmpty(query);
        if (emptyView != null) {
            emptyView.setVisibility(showEmpty && !searching ? View.VISIBLE : View.GONE);
        }
        if (searchHintView != null) {
            searchHintView.setVisibility(showEmpty && searching ? View.VISIBLE : View.GONE);
        }
    }
}
