/*
 * Seeds the history table directly through the database helper, opens history from the drawer and
 * checks what the RecyclerView's adapter lists. Rows are turned into text by view type (headers,
 * the loading row, entry ids), so whole pages can be compared at once. Tests poll the main looper
 * until the adapter settles, then compare with row counts read from the table itself.
 */
package com.server.auditor.ssh.client.fragments.history

import android.content.ContentValues
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest : LauncherTest() {

    /**
     * A getter, so each use asks the helper for its writable database instead of holding one.
     */
    private val db get() = AppServices.getInstance().dbOpenHelper.writableDatabase

    /** Entries 1..5 were made on May 2nd, 6..25 on May 3rd. */
    private fun insertHistory() {
        for (i in 1..25) {
            db.insert("history", null, ContentValues().apply {
                put("alias", "host$i"); put("uri", "ssh://root@host$i.example:22"); put("type", "ssh")
                // The minute equals i, so within a day a higher i is newer, and newest-first puts
                // 25 at the top.
                put("created_at", String.format("2024-05-%02d 10:%02d:00", if (i <= 5) 2 else 3, i))
            })
        }
    }

    /**
     * Counts rows in the table itself, independent of what the adapter shows.
     */
    private fun count() = db.rawQuery("SELECT COUNT(*) FROM history", null).use { it.moveToFirst(); it.getInt(0) }

    private lateinit var fragment: HistoryFragment
    private lateinit var activity: SshNavigationDrawerActivity

    /** History, opened from the launcher's drawer. */
    private fun openHistory() {
        activity = start()
        activity.select(R.id.histories_nav_item)
        // Choosing the drawer item swaps the content for a HistoryFragment; if it did not, the
        // cast would throw.
        fragment = activity.content as HistoryFragment
    }

    /**
     * Unlike a failing wait, this gives up silently after 5000 ms and idles once more; the
     * assertions that follow report any failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looked up on each use, so they always follow the fragment's current view and adapter.
     */
    private val recycler get() = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private val adapter get() = recycler.adapter as HistoryAdapter

    /** Each row as "[header]", "…" for the loading row, or the entry's id. */
    private fun rows() = (0 until adapter.itemCount).map { position ->
        when (adapter.getItemViewType(position)) {
            -1 -> "[header]"
            -2 -> "…"
            else -> adapter.getItemId(position).toString()
        }
    }

    @Test
    fun showsNewestFirstUnderDateHeadersAndLoadsMore() {
        insertHistory()
        openHistory()
        waitFor { adapter.itemCount > 0 }
        // The first load holds one header and entries 25 down to 6, all from the same day,
        // followed by the loading row.
        assertEquals(listOf("[header]", "25", "24"), rows().take(3))
        assertEquals(listOf("6", "…"), rows().takeLast(2))

        // Scrolling to the loading row fetches the rest. Afterwards 25 entries and two headers
        // make 27 rows, with the day change between 6 at index 20 and 5 at index 22.
        recycler.scrollToPosition(adapter.itemCount - 1)
        waitFor { !adapter.isLoadingVisible }
        val rows = rows()
        assertEquals(27, rows.size)
        assertEquals(listOf("6", "[header]", "5"), rows.subList(20, 23))
        assertEquals("1", rows.last())
    }

    @Test
    fun deletesTheSelectedEntriesAndClearsAll() {
        insertHistory()
        openHistory()
        waitFor { adapter.itemCount > 0 }
        fun itemView(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        // A long click on entry 25 starts selection, and checking the next row adds entry 24,
        // giving positions 1 and 2.
        assertTrue(itemView(1).findViewById<View>(R.id.clickable_layout).performLongClick())
        itemView(2).findViewById<View>(R.id.swivel_check).performClick()
        assertEquals(listOf(1, 2), adapter.selectedPositions)

        // onActionItemClicked needs a real MenuItem, which popupItem inflates from the history
        // action menu; no action mode is passed.
        fragment.onActionItemClicked(null, popupItem(R.id.delete))
        // Deleting 25 and 24 leaves 23 rows in the table, with 23 as the newest entry.
        waitFor { rows().getOrNull(1) == "23" }
        assertEquals(23, count())
        assertEquals(listOf("[header]", "23"), rows().take(2))

        // Clearing through the options menu empties both the table and the adapter and shows the
        // empty view.
        shadowOf(activity).clickMenuItem(R.id.clear_history)
        waitFor { adapter.itemCount == 0 }
        assertEquals(0, count())
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.empty_view).visibility)
    }

    private fun popupItem(id: Int) = androidx.appcompat.widget.PopupMenu(activity, View(activity)).let {
        it.menuInflater.inflate(R.menu.history_action_menu, it.menu)
        it.menu.findItem(id)
    }
}
