/*
 * Sorts group and host containers by title, ignoring case. Groups use their title; hosts use the
 * alias, or the host field when the alias is null or empty. Both paths go through Kotlin's
 * case-insensitive compareTo. A group compared with a host gives 0, so only items of the same kind
 * are ordered against each other.
 */
package com.server.auditor.ssh.client.sort;

import android.text.TextUtils;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemContainer;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemContainer;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemContainer;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class HostContainerTitleComparator implements Comparator<ItemContainer> {

    /**
     * Returned when the two items are not of the same kind.
     */
    private int unmatchedOrder = 0;

    private int compareHostTitles(HostItemContainer leftContainer, HostItemContainer rightContainer) {
        final String titleOfLeft = hostTitleOf(leftContainer);
        final String titleOfRight = hostTitleOf(rightContainer);

        // The true flag makes the comparison ignore case, so "Web" and "web" compare equal.
        return StringsKt.compareTo(titleOfLeft, titleOfRight, true);
    }

    private int compareGroupTitles(GroupItemContainer leftContainer, GroupItemContainer rightContainer) {
        final String titleOfLeft = leftContainer.getGroup().getTitle();
        final String titleOfRight = rightContainer.getGroup().getTitle();

        return StringsKt.compareTo(titleOfLeft, titleOfRight, true);
    }

    /**
     * A null or empty alias falls back to the host field.
     */
    private String hostTitleOf(HostItemContainer hostContainer) {
        String title = hostContainer.getHost().getAlias();

        if (TextUtils.isEmpty(title)) {
            title = hostContainer.getHost().getHost();
        }

        return title;
    }

    @Override
    public int compare(ItemContainer lContainer, ItemContainer rContainer) {
        if (lContainer instanceof GroupItemContainer && rContainer instanceof GroupItemContainer) {
            return compareGroupTitles((GroupItemContainer) lContainer, (GroupItemContainer) rContainer);
        } else if (lContainer instanceof HostItemContainer && rContainer instanceof HostItemContainer) {
            return compareHostTitles(
                    (HostItemContainer) lContainer, (HostItemContainer) rContainer);
        }
        return unmatchedOrder;
    }
}
