/*
 * Sorts by local id, largest first, because second is compared to first: ids 3 and 8 put 8 ahead.
 * Long.compare cannot overflow as a subtraction could.
 */
package com.server.auditor.ssh.client.sorting.comparators;

import com.server.auditor.ssh.client.models.PackageItem;

import java.util.Comparator;

/**
 * Packages newest first (higher local id first), as the snippets beside them.
 */
public class PackageIdComparator implements Comparator<PackageItem> {
    @Override
    public int compare(PackageItem first, PackageItem second) {
        return Long.compare(second.getId(), first.getId());
    }
}
