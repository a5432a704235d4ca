/*
 * Robolectric tests of the host and group comparators and their container wrappers, checking each
 * sort as a list of ids. Hosts are built directly, and groups are read from a one-row
 * MatrixCursor, the way the database model is loaded.
 */
package com.server.auditor.ssh.client.sort

import android.database.MatrixCursor
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComparatorsTest {

    /**
     * Defaults give each host the address "h" plus its id and an empty date.
     */
    private fun host(id: Long, alias: String?, address: String = "h$id", date: String? = "") =
        Host(id, alias, address, ConnectionType.ssh, null, date, false, null, null)

    /**
     * The cursor's columns match what GroupDBModel reads; moveToFirst is needed so the constructor
     * reads the single row.
     */
    private fun group(id: Long, title: String): GroupDBModel {
        val cursor = MatrixCursor(arrayOf("_id", "status", "is_shared", "title", "parent_group_id", "ssh_config_id"))
        cursor.addRow(arrayOf<Any?>(id, 0, 0, title, null, null))
        cursor.moveToFirst()
        return GroupDBModel(cursor)
    }

    private fun ids(hosts: List<Host>) = hosts.map { it.id }

    @Test
    fun datesNewestFirstEqualDatesByIdEmptyDatesLast() {
        // Newest date first (host 2), equal dates by ascending id (1 before 4), then empty and
        // null dates (3, then 5).
        val hosts = listOf(
            host(5, "e", date = null), host(4, "d", date = "2024-01-01 10:00:00"), host(3, "c"),
            host(2, "b", date = "2024-03-01 10:00:00"), host(1, "a", date = "2024-01-01 10:00:00"))
        assertEquals(listOf(2L, 1, 4, 3, 5), ids(hosts.sortedWith(HostInteractionDateComparator())))
        val containers = hosts.map { HostItem(it) }.sortedWith(HostContainerComparator())
        assertEquals(listOf(2L, 1, 4, 3, 5), ids(containers.map { it.host }))
    }

    @Test
    fun titlesIgnoreCaseAndEmptyAliasFallsBackToAddress() {
        // Host 2 has no alias, so its address "Alpha.example" is used and sorts first; the
        // case-insensitive order puts "beta" before "Gamma".
        val hosts = listOf(host(1, "beta"), host(2, null, address = "Alpha.example"), host(3, "Gamma"))
        assertEquals(listOf(2L, 1, 3), ids(hosts.sortedWith(HostAliasComparator())))
        assertEquals(listOf(2L, 1, 3), ids(hosts.map { HostItem(it) }.sortedWith(HostContainerTitleComparator()).map { it.host }))

        // Ignoring case gives app, Db, web, so the ids sort as 3, 2, 1.
        val groups = listOf(group(1, "web"), group(2, "Db"), group(3, "app"))
        assertEquals(listOf(3L, 2, 1), groups.sortedWith(GroupTitleComparator()).map { it.idInDatabase })
        assertEquals(listOf(3L, 2, 1), groups.map { GroupItem(it) }.sortedWith(HostContainerTitleComparator())
            .map { it.group.idInDatabase })
    }

    @Test
    fun groupsByIdAndGroupAgainstHostKeepsOrder() {
        val groups = listOf(group(3, "a"), group(1, "c"), group(2, "b"))
        // Groups sort by ascending database id, whatever their titles.
        assertEquals(listOf(1L, 2, 3), groups.sortedWith(GroupIdComparator()).map { it.idInDatabase })
        assertEquals(listOf(1L, 2, 3), groups.map { GroupItem(it) }.sortedWith(HostContainerComparator())
            .map { it.group.idInDatabase })
        // A group compared with a host returns 0 even when their titles differ, so both
        // comparators leave the relative order of groups and hosts as it was.
        assertEquals(0, HostContainerComparator().compare(GroupItem(group(1, "a")), HostItem(host(1, "a"))))
        assertEquals(0, HostContainerTitleComparator().compare(GroupItem(group(1, "a")), HostItem(host(1, "b"))))
    }
}
