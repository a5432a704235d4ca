/*
 * Opens the package and snippet sharing screens through FragmentNavigationContainerActivity and
 * checks what they list, what sharing marks as shared, and that the screen closes afterwards. The
 * intent action picks the feature and the args bundle carries the local ids to share. The items
 * load off the main thread, so `settle` keeps draining the main looper until a condition holds.
 * The tests wait on the listed items after opening, and on `isFinishing` after a button press.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharingScreensTest {

    private val services get() = AppServices.getInstance()

    /**
     * An explicit class name plus the action lets the container activity choose which sharing
     * screen to host. Opening waits until the item list has text.
     */
    private fun open(action: String, extras: android.os.Bundle): AppCompatActivity {
        val intent = Intent(action).setClassName("com.server.auditor.ssh.client",
            FragmentNavigationContainerActivity::class.java.name).putExtras(extras)
        val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        settle { text(activity, R.id.share_items).isNotEmpty() }
        return activity
    }

    /** The items load on Dispatchers.IO and come back on the main looper. */
    private fun settle(done: () -> Boolean) {
        var waited = 0
        do {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        } while (!done() && ++waited < 2000)
    }

    private fun text(activity: AppCompatActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun sharesThePackagesWithTheirSnippets() {
        // Two packages, with one snippet placed in "ops" so the test can check that sharing a
        // package also reaches the snippets inside it.
        val ops = services.snippetPackageApiAdapter.postItem(SnippetPackageDBModel("ops"))
        val web = services.snippetPackageApiAdapter.postItem(SnippetPackageDBModel("web"))
        services.snippetApiAdapter.postItem(SnippetDBModel("uptime", "uptime", false).apply { packageId = ops })
        val activity = open("packageSharingFeature", PackageSharingArgs.Builder(longArrayOf(ops, web)).build().toBundle())
        // For several items the header shows a count, and the names are listed one per line.
        assertEquals("2 items", text(activity, R.id.share_count))
        assertEquals("ops\nweb", text(activity, R.id.share_items))

        activity.findViewById<View>(R.id.share_button).performClick(); settle { activity.isFinishing }
        // The packages, the snippet inside "ops" and the packages on the sync server all end up
        // shared.
        assertTrue(services.snippetPackageDBAdapter.itemListWhichNotDeleted.all { it.isShared })
        assertTrue(services.snippetDBAdapter.itemListWhichNotDeleted.single().isShared)
        assertTrue(SyncServer.getInstance().getItems("snippet_package").all { it.getAsInteger("is_shared") == 1 })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharesOneSnippetOrCancels() {
        val id = services.snippetApiAdapter.postItem(SnippetDBModel("df", "df -h", false))
        val extras = SnippetSharingArgs.Builder(longArrayOf(id)).build().toBundle()
        val cancelled = open("snippetSharingFeature", extras)
        // For a single snippet the header shows the plain share-with-team text instead of a count.
        assertEquals(cancelled.getString(R.string.share_with_team), text(cancelled, R.id.share_count))
        assertEquals("df", text(cancelled, R.id.share_items))
        // Cancel closes the screen and leaves the snippet unshared. Reopening with the same extras
        // and pressing share then marks it shared.
        cancelled.findViewById<View>(R.id.share_cancel).performClick(); settle { cancelled.isFinishing }
        assertTrue(cancelled.isFinishing)
        assertFalse(services.snippetDBAdapter.getItemByLocalId(id).isShared)

        val activity = open("snippetSharingFeature", extras)
        activity.findViewById<View>(R.id.share_button).performClick(); settle { activity.isFinishing }
        assertTrue(services.snippetDBAdapter.getItemByLocalId(id).isShared)
        assertTrue(activity.isFinishing)
    }
}
