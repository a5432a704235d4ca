/*
 * The host side of an ItemContainer, read by the sort comparators.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.models.Host;

public interface HostItemContainer extends ItemContainer {
    Host getHost();
}
