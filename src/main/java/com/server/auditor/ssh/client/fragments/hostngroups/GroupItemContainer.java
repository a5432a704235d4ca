/*
 * The group side of an ItemContainer, read by the sort comparators.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupItemContainer extends ItemContainer {
    GroupDBModel getGroup();
}
