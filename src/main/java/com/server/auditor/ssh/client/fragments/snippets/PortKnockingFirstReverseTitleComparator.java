/*
 * Orders snippets with non-port-knocking ones first, then by title from Z to A, ignoring case.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class PortKnockingFirstReverseTitleComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem left, SnippetItem right) {
        int res = (left instanceof PortKnockingItem ? 1 : 0) - (right instanceof PortKnockingItem ? 1 : 0);

        if (res == 0) {
            // The swapped operands reverse the order, so "alpha" and "Beta" sort as Beta, alpha.
            res = right.getTitle().compareToIgnoreCase(left.getTitle());
        }
        return res;
    }
}
