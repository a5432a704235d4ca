/*
 * Drives the launcher end to end: it edits a group, a remote host and a local host through their
 * editors, then checks the list and the stub sync server. Rows are inserted straight into the
 * database, or through LauncherTest's `storeHost`, before `start` opens the activity. Each editor
 * is reached the way a user would reach it: a long press and action-mode item for the group, a tap
 * for the hosts. `edit` types the new values, saves and asserts that the host list is shown again.
 * That return to the list is the sign that the save went through.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.ContentValues
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.DbOpenHelper
import com.server.auditor.ssh.client.fragments.editors.group.EditGroupFragment
import com.server.auditor.ssh.client.fragments.editors.local.EditLocalHostFragment
import com.server.auditor.ssh.client.fragments.editors.remote.EditRemoteHostFragment
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostEditorsTest : LauncherTest() {

    /**
     * `!!` fails unless the RecyclerView has already laid out a holder at that adapter position.
     */
    private fun SshNavigationDrawerActivity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Rows are either items with a title_text or section headers with a header_text, so this gives
     * e.g. ["Groups", "web", "Hosts", "db", "laptop"].
     */
    private fun SshNavigationDrawerActivity.rowTexts() = (0 until findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        .map { row(it).findViewById<TextView>(R.id.title_text)?.text?.toString() ?: row(it).findViewById<TextView>(R.id.header_text).text.toString() }

    /**
     * Fills each (view id, text) pair, presses save and lets the main looper run. It then requires
     * that the editor has closed back to HostListFragment.
     */
    private fun SshNavigationDrawerActivity.edit(vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
        findViewById<View>(R.id.editor_save_button).performClick()
        idle()
        assertTrue(content is HostListFragment)
    }

    /**
     * Reads one column from every item the stub sync server holds for a table.
     */
    private fun synced(table: String, column: String) = SyncServer.getInstance().getItems(table).map { it.getAsString(column) }

    @Test
    fun aGroupsTitleAndTwoHostsValuesAreEditedStoredAndSynced() {
        // A raw insert with only a title gives a top-level group; the "type" of "local" on the
        // second host makes the app open the local-host editor for it.
        AppServices.getInstance().dbOpenHelper.writableDatabase.insert("host_group", null, ContentValues().apply { put("title", "web") })
        storeHost("db")
        AppServices.getInstance().dbOpenHelper.writableDatabase.insert("host", null,
            ContentValues().apply { put("alias", "laptop"); put("type", "local") })
        val activity = start()
        val hosts = activity.content as HostListFragment
        // Positions follow from this order: 0 header, 1 group "web", 2 header, 3 "db", 4 "laptop".
        // The taps below rely on them.
        assertEquals(listOf("Groups", "web", "Hosts", "db", "laptop"), activity.rowTexts())

        // Groups are edited through action mode. A long press selects the row, and the edit_group
        // action is then invoked through the fragment's own handler.
        activity.row(1).findViewById<View>(R.id.clickable_layout).performLongClick()
        idle()
        val mode = hosts.actionModeHelper.actionMode
        assertTrue(mode.menu.findItem(R.id.edit_group).isVisible)
        hosts.onActionItemClicked(mode, mode.menu.findItem(R.id.edit_group))
        idle()
        assertTrue(activity.content is EditGroupFragment)
        assertEquals("web", activity.findViewById<EditText>(R.id.editor_alias).text.toString())
        activity.edit(R.id.editor_alias to "frontend")

        // Tapping a host row opens its editor directly; the remote editor is pre-filled with the
        // stored address.
        activity.row(3).findViewById<View>(R.id.clickable_layout).performClick()
        idle()
        assertTrue(activity.content is EditRemoteHostFragment)
        assertEquals("db.example", activity.findViewById<EditText>(R.id.editor_address).text.toString())
        activity.edit(R.id.editor_alias to "db-main", R.id.editor_address to "10.0.0.5")

        activity.row(4).findViewById<View>(R.id.clickable_layout).performClick()
        idle()
        assertTrue(activity.content is EditLocalHostFragment)
        activity.edit(R.id.editor_alias to "my laptop")

        // The list shows the new titles and the new address as the remote host's subtitle. Both
        // the group title and the host aliases reached the sync server.
        assertEquals(listOf("Groups", "frontend", "Hosts", "db-main", "my laptop"), activity.rowTexts())
        assertEquals("10.0.0.5", activity.row(3).findViewById<TextView>(R.id.subtitle_text).text.toString())
        assertTrue(synced(DbOpenHelper.GROUP, "title").contains("frontend"))
        assertTrue(synced(DbOpenHelper.HOST, "alias").containsAll(listOf("db-main", "my laptop")))
    }
}
