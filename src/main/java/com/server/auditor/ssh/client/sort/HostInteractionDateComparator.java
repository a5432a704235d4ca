/*
 * Orders hosts with the latest interaction date first, comparing the dates as strings, and puts
 * hosts without a date last. Null and empty dates both count as missing. Two undated hosts, or two
 * with the same date string, fall back to ascending id.
 */
package com.server.auditor.ssh.client.sort;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostInteractionDateComparator implements Comparator<Host> {

    @Override
    public int compare(Host lhs, Host rhs) {
        final boolean lhsContainsDate = !(TextUtils.isEmpty(lhs.getInteractionDate()));
        final boolean rhsContainsDate = !(TextUtils.isEmpty(rhs.getInteractionDate()));
        // For example, two undated hosts with ids 7 and 3 return 1, which places the host with id
        // 3 first.
        if (!lhsContainsDate && !rhsContainsDate)
            return (new Long(lhs.getId())).compareTo(new Long(rhs.getId()));

        if (lhsContainsDate && rhsContainsDate) {
            if (rhs.getInteractionDate().equals(lhs.getInteractionDate()))
                return (new Long(lhs.getId())).compareTo(new Long(rhs.getId()));
            else
                // Newer interaction dates come first
                return rhs.getInteractionDate().compareTo(lhs.getInteractionDate());
        }

        // Hosts without an interaction date go last
        if (!lhsContainsDate)
            return 1;
        else
            return -1;
    }
}
