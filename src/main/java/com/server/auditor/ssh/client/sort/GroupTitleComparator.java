/*
 * Orders groups alphabetically by title, ignoring case, so "beta" and "Beta" compare equal.
 */
package com.server.auditor.ssh.client.sort;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupTitleComparator implements Comparator<GroupDBModel> {

    @Override
    public int compare(GroupDBModel l, GroupDBModel r) {
        return l.getTitle().compareToIgnoreCase(r.getTitle());
    }
}
