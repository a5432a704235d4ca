/*
 * Compares labels with String.compareToIgnoreCase, so "Docker" and "docker" tie and a stable sort
 * keeps their incoming order.
 */
package com.server.auditor.ssh.client.sorting.comparators;

import com.server.auditor.ssh.client.models.PackageItem;

import java.util.Comparator;

/**
 * Packages by label, ignoring case.
 */
public class PackageTitleComparator implements Comparator<PackageItem> {
    @Override
    public int compare(PackageItem first, PackageItem second) {
        return first.getLabel().compareToIgnoreCase(second.getLabel());
    }
}
