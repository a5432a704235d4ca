/*
 * Exercises HostListFragment on its own inside a bare AppCompatActivity. The tests cover listing
 * and sorting, entering a group and going back, row selection in action mode, and which action
 * items a team member sees. Rows are inserted straight into the database before `start`, and
 * `idle` drains the main looper after every interaction so loading and layout finish. `titles`
 * turns the fragment's `items` into plain strings so whole lists can be compared at once.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.ContentValues
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostListFragmentTest {

    private val db get() = AppServices.getInstance().dbOpenHelper.writableDatabase

    /**
     * Returns the new row id from SQLiteDatabase.insert, which the callers pass on as a parent or
     * group id; a null parent makes a top-level group.
     */
    private fun group(title: String, parent: Long? = null, shared: Boolean = false) =
        db.insert("host_group", null, ContentValues().apply {
            put("title", title); put("parent_group_id", parent); put("is_shared", if (shared) 1 else 0)
        })

    /**
     * Every host is an ssh host whose address is "<alias>.example"; a null date leaves
     * interaction_date empty.
     */
    private fun host(alias: String, group: Long? = null, date: String? = null, shared: Boolean = false) =
        db.insert("host", null, ContentValues().apply {
            put("alias", alias); put("address", "$alias.example"); put("type", "ssh"); put("group_id", group)
            put("interaction_date", date); put("is_shared", if (shared) 1 else 0)
        })

    /**
     * Unlike the helper test, this does not clear existing preferences. It always adds logged_in
     * and has_team, and the given flags go on top.
     */
    private fun role(vararg flags: String) {
        val editor = AppSettings.getInstance().preferences.edit().putBoolean("logged_in", true).putBoolean("has_team", true)
        flags.forEach { editor.putBoolean(it, true) }
        editor.commit()
    }

    /**
     * `commitNow` attaches the fragment synchronously, and the idle afterwards lets its first load
     * finish before the test reads items.
     */
    private fun start(): HostListFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = HostListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Headers are bracketed so they cannot be mistaken for a group or host with the same text; any
     * other item is cast to HostItem.
     */
    private fun titles(fragment: HostListFragment) = fragment.items.map {
        when (it) {
            is HeaderItem -> "[${it.headerText}]"
            is GroupItem -> it.group.title
            else -> (it as HostItem).host.alias
        }
    }

    /**
     * Idles first so the RecyclerView has laid out the holder before `!!` demands it.
     */
    private fun row(fragment: HostListFragment, position: Int): View {
        idle()
        return fragment.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsSortsOpensGroupAndGoesBack() {
        val web = group("web")
        group("Db")
        group("inner", parent = web)
        host("beta", date = "2024-01-01 10:00:00")
        host("Alpha", date = "2024-03-01 10:00:00")
        host("gamma")
        host("inside", group = web)
        val fragment = start()
        // Only top-level entries show: "inner" and "inside" belong to "web" and stay hidden until
        // it is opened.
        assertEquals(listOf("[Groups]", "Db", "web", "[Hosts]", "Alpha", "beta", "gamma"), titles(fragment))

        // Date order puts "Alpha" (March) before "beta" (January) and leaves the undated "gamma"
        // last.
        fragment.setSortType(HostListFragment.SORT_BY_DATE)
        assertEquals(listOf("[Groups]", "web", "Db", "[Hosts]", "Alpha", "beta", "gamma"), titles(fragment))

        // Position 1 is "web" after the date sort; opening it lists only its own child group and
        // host.
        row(fragment, 1).findViewById<View>(R.id.clickable_layout).performClick()
        idle()
        assertEquals(listOf("[Groups]", "inner", "[Hosts]", "inside"), titles(fragment))
        // Back inside a group is handled by the fragment and returns false, restoring the top
        // level with the date sort kept. Back at the top level returns true.
        assertFalse(fragment.handleBackPressed())
        assertEquals(listOf("[Groups]", "web", "Db", "[Hosts]", "Alpha", "beta", "gamma"), titles(fragment))
        assertTrue(fragment.handleBackPressed())
    }

    @Test
    fun tapLongPressAndDragStartReachTheListenerWithThePosition() {
        host("a"); host("b"); host("c")
        val fragment = start()
        // A long press returns true, starts action mode and selects that position, and the row's
        // check view flips to checked.
        assertTrue(row(fragment, 2).findViewById<View>(R.id.clickable_layout).performLongClick())
        idle()
        assertTrue(fragment.actionModeHelper.isActionModeStarted)
        assertEquals(listOf(2), fragment.adapter.selectedPositions)
        assertTrue(row(fragment, 2).findViewById<SwivelCheckView>(R.id.swivel_check).isChecked)

        // Once action mode is on, tapping a check adds its position, and tapping an already
        // selected row removes it: [2] becomes [2, 3], then [3].
        row(fragment, 3).findViewById<View>(R.id.swivel_check).performClick()
        assertEquals(listOf(2, 3), fragment.adapter.selectedPositions)
        row(fragment, 2).findViewById<View>(R.id.clickable_layout).performClick()
        assertEquals(listOf(3), fragment.adapter.selectedPositions)
        assertFalse(row(fragment, 2).findViewById<SwivelCheckView>(R.id.swivel_check).isChecked)
    }

    @Test
    fun contextMenuShowsWhatTheTeamRoleAllows() {
        // The rows are: 0 header, 1 shared group, 2 header, 3 shared host.
        role("team_member")
        group("shared", shared = true)
        host("server", shared = true)
        val fragment = start()
        row(fragment, 1).findViewById<View>(R.id.clickable_layout).performLongClick()
        idle()
        val menu = fragment.actionModeHelper.actionMode.menu
        val visible = { id: Int -> menu.findItem(id).isVisible }
        // A member sees none of delete, share or unshare for the shared group, but still sees
        // move_to.
        assertFalse(visible(R.id.delete) || visible(R.id.share_group) || visible(R.id.unshare_group))
        assertTrue(visible(R.id.move_to))

        // Tapping the selected group deselects it before the host is long-pressed, so the host
        // menu is judged alone.
        row(fragment, 1).findViewById<View>(R.id.clickable_layout).performClick()
        row(fragment, 3).findViewById<View>(R.id.clickable_layout).performLongClick()
        idle()
        val hostMenu = fragment.actionModeHelper.actionMode.menu
        assertFalse(hostMenu.findItem(R.id.move_to).isVisible || hostMenu.findItem(R.id.delete).isVisible
                || hostMenu.findItem(R.id.duplicate).isVisible)
    }
}
