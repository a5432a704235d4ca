/*
 * Orders groups by ascending database id, comparing boxed Long values, so a large difference
 * between ids cannot overflow the result.
 */
package com.server.auditor.ssh.client.sort;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

public class GroupIdComparator implements Comparator<GroupDBModel> {

    @Override
    public int compare(GroupDBModel group1, GroupDBModel group2) {
        Long idFirst = new Long(group1.getIdInDatabase());
        Long idSecond = new Long(group2.getIdInDatabase());
        return idFirst.compareTo(idSecond);
    }
}
