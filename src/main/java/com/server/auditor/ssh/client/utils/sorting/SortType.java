/*
 * Two sort orders, each with the string resource that titles it. Their values() order decides
 * their order in the sort dialog.
 */
package com.server.auditor.ssh.client.utils.sorting;

import com.server.auditor.ssh.client.R;

/**
 * How a list is sorted; the name is what the settings keep.
 */
public enum SortType {
    ByName(R.string.sort_by_name),
    ByDate(R.string.sort_by_date);

    public final int titleResId;

    SortType(int titleResId) {
        this.titleResId = titleResId;
    }
}
