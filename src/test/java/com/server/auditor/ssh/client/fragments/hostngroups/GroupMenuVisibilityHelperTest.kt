/*
 * Checks which group and host action-menu items GroupMenuVisibilityHelper leaves visible for each
 * team role, and which groups it reports as accessible. Each role is a set of boolean preferences
 * that `role` writes into AppSettings. A fresh helper then reads them, because `helper` is a
 * getter that builds a new instance on every access. The groups come from a one-row cursor and the
 * menus are inflated from the real action-menu resource, so the helper works on the same item ids
 * the app uses.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.database.MatrixCursor
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.ConnectionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroupMenuVisibilityHelperTest {

    /**
     * Getters, not stored values, so each use picks up the singleton and whatever preferences the
     * last `role` call committed.
     */
    private val settings get() = AppSettings.getInstance()
    private val helper get() = GroupMenuVisibilityHelper(settings, settings.insensitiveKeyValueRepository)

    /**
     * Wipes every preference before setting the given flags to true, so roles never pile up
     * between calls; with no flags the preferences are left empty. `commit` writes synchronously,
     * so the next helper already sees the change.
     */
    private fun role(vararg flags: String) {
        val editor = settings.preferences.edit().clear()
        flags.forEach { editor.putBoolean(it, true) }
        editor.commit()
    }

    /**
     * GroupDBModel is read from a cursor, so a MatrixCursor row stands in for a database row: id
     * 1, status 0, is_shared 1 or 0, title "g", an optional parent id and no ssh config.
     */
    private fun group(shared: Boolean, parent: Long? = null): GroupDBModel {
        val cursor = MatrixCursor(arrayOf("_id", "status", "is_shared", "title", "parent_group_id", "ssh_config_id"))
        cursor.addRow(arrayOf<Any?>(1L, 0, if (shared) 1 else 0, "g", parent, null))
        cursor.moveToFirst()
        return GroupDBModel(cursor)
    }

    /**
     * A PopupMenu supplies a working Menu outside any activity; inflating the real resource gives
     * the helper every item id it toggles.
     */
    private fun menu(): Menu {
        val context = RuntimeEnvironment.getApplication()
        val popup = PopupMenu(context, View(context))
        popup.menuInflater.inflate(R.menu.host_group_action_menu, popup.menu)
        return popup.menu
    }

    /** Visible items among share, unshare and delete, in that order. */
    private fun groupMenu(group: GroupDBModel): String {
        val menu = menu()
        helper.updateGroupMenu(group, menu)
        // Only the three items of interest are read, in a fixed order, so the result is a short
        // string such as "share delete", or "" when all are hidden.
        return listOf(R.id.share_group to "share", R.id.unshare_group to "unshare", R.id.delete to "delete")
            .filter { menu.findItem(it.first).isVisible }.joinToString(" ") { it.second }
    }

    @Test
    fun groupMenuFollowsTheRole() {
        role("logged_in", "has_team", "team_owner")
        assertEquals("share delete", groupMenu(group(shared = false)))
        assertEquals("unshare delete", groupMenu(group(shared = true)))

        // As a team member, a shared group hides all three items, nested or not; an unshared group
        // keeps only delete.
        role("logged_in", "has_team", "team_member")
        assertEquals("", groupMenu(group(shared = true)))
        assertEquals("", groupMenu(group(shared = true, parent = 7L)))
        assertEquals("delete", groupMenu(group(shared = false)))

        // With no flags at all the menu matches the owner's for an unshared group.
        // "sharing_restricted" alone hides share, but adding "logged_in" and the promo flag brings
        // it back.
        role()
        assertEquals("share delete", groupMenu(group(shared = false)))
        role("sharing_restricted")
        assertEquals("delete", groupMenu(group(shared = false)))
        role("logged_in", "authorized_feature_show_create_team_promo", "sharing_restricted")
        assertEquals("share delete", groupMenu(group(shared = false)))
    }

    @Test
    fun sharedHostAndGroupNeedOwnerOrAdmin() {
        val host = Host(1, "h", "h.example", ConnectionType.ssh, null, null, true, null, null)
        // A member sees move, delete and duplicate hidden for this host. `isGroupAccessible` is
        // true for an unshared group and false for a shared one.
        role("team_member")
        val menu = menu()
        helper.updateHostMenu(host, menu)
        assertEquals(listOf(false, false, false), listOf(R.id.move_to, R.id.delete, R.id.duplicate).map { menu.findItem(it).isVisible })
        assertEquals(listOf(true, false), listOf(group(false), group(true)).map { helper.isGroupAccessible(it) })

        // An admin gets all three host items and access to a shared group.
        role("team_admin")
        val adminMenu = menu()
        helper.updateHostMenu(host, adminMenu)
        assertEquals(listOf(true, true, true), listOf(R.id.move_to, R.id.delete, R.id.duplicate).map { adminMenu.findItem(it).isVisible })
        assertEquals(true, helper.isGroupAccessible(group(true)))
    }
}
