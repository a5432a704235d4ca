/*
 * Fixed view-type ids: 0 for headers, 1 for groups and 2 for hosts. Java reads them through
 * ItemType.Companion getters.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * The types of the host list's entries, also used as the adapter's view types.
 */
class ItemType {
    companion object {
        val headerType = 0
        val groupType = 1
        val hostType = 2
    }
}
