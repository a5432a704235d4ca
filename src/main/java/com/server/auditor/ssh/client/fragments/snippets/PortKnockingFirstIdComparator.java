/*
 * Orders snippets with non-port-knocking ones first, then by id from highest to lowest.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class PortKnockingFirstIdComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem left, SnippetItem right) {
        // Yields 1 when only left is a PortKnockingItem, which places it after right.
        int res = (left instanceof PortKnockingItem ? 1 : 0) - (right instanceof PortKnockingItem ? 1 : 0);

        if (res == 0) {
            // Comparing right against left reverses the order, so ids 5 and 9 sort as 9, 5.
            res = (Long.valueOf(right.getId())).compareTo(left.getId());
        }
        return res;
    }
}
