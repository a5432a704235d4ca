/*
 * Sorts a mixed list of group and host containers. Groups go by ascending database id, and hosts
 * by most recent interaction date, the same rules HostInteractionDateComparator applies to bare
 * hosts. Hosts with a date come before hosts without one. Ties, meaning two undated hosts or two
 * equal date strings, fall back to ascending host id. A group compared with a host gives 0, so
 * only items of the same kind are ordered against each other.
 */
package com.server.auditor.ssh.client.sort;

import android.text.TextUtils;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemContainer;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemContainer;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemContainer;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class HostContainerComparator implements Comparator<ItemContainer> {

    /**
     * Returned when the two items are not both groups or both hosts.
     */
    private int unmatchedOrder = 0;
    /**
     * 1 moves an undated left host after a dated right one, and -1 does the reverse, which keeps
     * undated hosts at the end.
     */
    private final int leftEmptyOrder = 1;
    private final int rightEmptyOrder = -1;

    private int compareHosts(HostItemContainer leftContainer, HostItemContainer rightContainer) {
        // A null or empty interaction date counts as empty, as in HostInteractionDateComparator.
        final boolean leftIsEmpty = TextUtils.isEmpty(leftContainer.getHost().getInteractionDate());
        final boolean rightIsEmpty = TextUtils.isEmpty(rightContainer.getHost().getInteractionDate());
        final boolean bothDatesEmpty = leftIsEmpty && rightIsEmpty;
        final boolean bothHaveDates = !leftIsEmpty && !rightIsEmpty;

        if (bothDatesEmpty) {
            return compareIds(leftContainer, rightContainer);
        } else if (bothHaveDates) {
            // Equal date strings fall back to the ids, so hosts with the same date still get a
            // fixed order.
            if (Intrinsics.areEqual(rightContainer.getHost().getInteractionDate(),
                    leftContainer.getHost().getInteractionDate())) {
                return compareIds(leftContainer, rightContainer);
            }
            return compareInteractionDates(leftContainer, rightContainer);
        }

        // Only one side has a date at this point; for example, an undated left host against a
        // dated right host returns 1, so the left host goes later.
        if (leftIsEmpty) {
            return leftEmptyOrder;
        }
        return rightEmptyOrder;
    }

    private int compareGroups(GroupItemContainer leftContainer, GroupItemContainer rightContainer) {
        // Intrinsics.compare gives ascending id order as -1, 0 or 1.
        return Intrinsics.compare(leftContainer.getGroup().getIdInDatabase(), rightContainer.getGroup().getIdInDatabase());
    }

    private int compareIds(
            HostItemContainer leftHostContainer,
            HostItemContainer rightHostContainer) {
        return Intrinsics.compare(leftHostContainer.getHost().getId(), rightHostContainer.getHost().getId());
    }

    // Newer interaction dates come first
    private int compareInteractionDates(
            HostItemContainer leftHostContainer,
            HostItemContainer rightHostContainer) {
        final String interactionDateOfRight = rightHostContainer.getHost().getInteractionDate();
        final String interactionDateOfLeft = leftHostContainer.getHost().getInteractionDate();

        // Plain string comparison with the operands swapped, so whichever date string is
        // lexicographically greater sorts first.
        return interactionDateOfRight.compareTo(interactionDateOfLeft);
    }

    @Override
    public int compare(ItemContainer lContainer, ItemContainer rContainer) {
        if (lContainer instanceof GroupItemContainer && rContainer instanceof GroupItemContainer) {
            return compareGroups(((GroupItemContainer) lContainer), ((GroupItemContainer) rContainer));
        } else if (lContainer instanceof HostItemContainer && rContainer instanceof HostItemContainer) {
            return compareHosts(((HostItemContainer) lContainer), ((HostItemContainer) rContainer));
        }
        return unmatchedOrder;
    }
}
