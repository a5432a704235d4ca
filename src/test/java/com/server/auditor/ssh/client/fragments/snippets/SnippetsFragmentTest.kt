/*
 * Covers the Snippets list screen: each test seeds packages, snippets and port knockings through
 * the API adapters, sets account flags in preferences and opens the screen from the drawer. It
 * then reads the fragment's private displayedItems by reflection, rendering headers as "[name]"
 * and port knockings as "pk title", so a whole list compares as strings. Rows are reached by
 * forcing a measure and layout of the RecyclerView, then tapped or long-pressed; a long press
 * opens the selection action mode, whose menu items are invoked directly. Because the list comes
 * from an AsyncTaskLoader, settle polls the loader's task fields until none is pending before
 * anything is read.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.clans.fab.FloatingActionMenu
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.fragments.sharing.SnippetSharingArgs
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity
import com.server.auditor.ssh.client.packages.EditPackageArgsBuilder
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SnippetsFragmentTest : LauncherTest() {

    private val services get() = AppServices.getInstance()
    private lateinit var activity: SshNavigationDrawerActivity
    private lateinit var fragment: SnippetsFragment

    /**
     * A null packageId keeps the snippet at the root; shared sets isShared on the model before it
     * is posted.
     */
    private fun snippet(title: String, packageId: Long? = null, shared: Boolean = false) =
        services.snippetApiAdapter.postItem(SnippetDBModel(title, "echo $title", false).apply {
            setPackageId(packageId); isShared = shared
        })

    private fun pkg(label: String, shared: Boolean = false) =
        services.snippetPackageApiAdapter.postItem(SnippetPackageDBModel(label).apply { isShared = shared })

    /**
     * Sets each named preference to true in one editor and commits synchronously. It never writes
     * false, so a test that must clear a flag writes it directly.
     */
    private fun flags(vararg flags: String) {
        val editor = settings.preferences.edit()
        flags.forEach { editor.putBoolean(it, true) }
        editor.commit()
    }

    /** A Pro account, as its sign-in stores it, opens Snippets from the drawer. */
    private fun open() {
        flags("logged_in", "pro_mode_active")
        activity = start()
        activity.select(R.id.snippets_nav_item)
        // The cast fails the test unless the snippets list is the shown fragment.
        fragment = activity.content as SnippetsFragment
        settle()
    }

    /**
     * The loader works on a background thread and delivers on the main looper. After its first delivery the loader
     * manager no longer counts it as running, so a reload is waited for until the loader holds no task.
     */
    private fun settle() {
        // getLoader returns null when no loader has that id; then the loop below runs only once.
        val loader = LoaderManager.getInstance(fragment).getLoader<Any>(3)
        // Reflects on AsyncTaskLoader's private task fields, since a reload is still running while
        // either is set.
        val tasks = listOf("mTask", "mCancellingTask").map { AsyncTaskLoader::class.java.getDeclaredField(it).apply { isAccessible = true } }
        // Caps the wait at 2000 rounds of about 5 ms each, roughly ten seconds.
        var waited = 0
        do {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5)
        } while (loader != null && tasks.any { it.get(loader) != null } && ++waited < 2000)
        // One more idle delivers a result posted after the last check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(): List<String> {
        val field = SnippetsFragment::class.java.getDeclaredField("displayedItems").apply { isAccessible = true }
        return (field.get(fragment) as List<SnippetsAdapter.Item>).map {
            // The first non-null field wins: a header "Shell" becomes "[Shell]", then a package
            // label, then a snippet title, else the port knocking's title after "pk ".
            it.header?.let { h -> "[$h]" } ?: it.packageItem?.label ?: it.snippet?.title ?: "pk ${it.portKnocking.title}"
        }
    }

    private val recycler get() = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Forces an exact 1000 by 3000 pixel measure and layout so view holders exist for the rows; !!
     * fails the test if the position was not laid out.
     */
    private fun row(position: Int): View {
        settle()
        val exactly = View.MeasureSpec.EXACTLY
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(3000, exactly))
        recycler.layout(0, 0, 1000, 3000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(position: Int) { row(position).findViewById<View>(R.id.clickable_layout).performClick(); settle() }
    private fun longPress(position: Int) { row(position).findViewById<View>(R.id.clickable_layout).performLongClick(); settle() }
    /**
     * Calls the action mode's handler directly with the menu item of that id, then waits for any
     * reload.
     */
    private fun action(id: Int) {
        val mode = fragment.selectionMode.actionMode
        fragment.onActionItemClicked(mode, mode.menu.findItem(id)); settle()
    }
    /**
     * The most recently shown AlertDialog; the cast fails if it is of another kind.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    private fun menuItem(id: Int) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    @Test
    fun browsesPackagesSnippetsAndPortKnockingsAndEntersAndLeavesAPackage() {
        flags("logged_in")
        val tools = pkg("tools")
        snippet("uptime"); snippet("inside", tools)
        services.portKnockingApiAdapter.postItem(PortKnockingDBModel("knock", "7000 8000"))
        open()
        // Groups appear in a fixed order: packages, then shell snippets, then port knockings, each
        // under its header.
        assertEquals(listOf("[Packages]", "tools", "[Shell]", "uptime", "[Port knocking]", "pk knock"), rows())

        // Position 1 is the tools package; tapping it shows only that package's snippets, with no
        // headers.
        tap(1)
        assertEquals(listOf("inside"), rows())
        val path = fragment.requireView().findViewById<LinearLayout>(R.id.gird_path_layout_parent)
        assertEquals("/ tools", (path.getChildAt(1) as TextView).text)
        // The first child of the path bar leads back to the root list of six rows.
        path.getChildAt(0).performClick(); settle()
        assertEquals(6, rows().size)

        tap(1)
        // Inside a package this call returns false and the root list of six rows is back; at the
        // root it returns true.
        assertFalse(fragment.handleBackPressed()); settle()
        assertEquals(6, rows().size)
        assertTrue(fragment.handleBackPressed())
    }

    @Test
    fun searchNeedsEveryTermInPackagesAndPortKnockingsButOnlyTheFirstInSnippets() {
        flags("logged_in")
        pkg("git pull helpers"); pkg("git tools")
        snippet("git status"); snippet("df -h")
        services.portKnockingApiAdapter.postItem(PortKnockingDBModel("git gate", "1"))
        open()
        val search = menuItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("Git Pull", false)
        assertEquals(listOf("[Packages]", "git pull helpers", "[Shell]", "git status"), rows())
        (search.actionView as SearchView).setQuery("df", false)
        assertEquals(listOf("[Shell]", "df -h"), rows())
        (search.actionView as SearchView).setQuery("zzz", false)
        // A query matching nothing shows the search hint.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.search_hint).visibility)
    }

    @Test
    fun sortByEachTypeIsKeptInTheSettings() {
        snippet("beta"); snippet("Alpha"); snippet("gamma")
        open()
        // The default order is alphabetical without regard to case: Alpha before beta before
        // gamma.
        assertEquals(listOf("[Shell]", "Alpha", "beta", "gamma"), rows())
        fragment.onOptionsItemSelected(menuItem(R.id.sort_type))
        // Item 1 stores "ByDate" in the settings and lists the newest first; gamma was created
        // last.
        shadowOf(dialog()).clickOnItem(1); settle()
        assertEquals("ByDate", settings.preferences.getString("snippets_sort_type", null))
        assertEquals(listOf("[Shell]", "gamma", "Alpha", "beta"), rows())
        fragment.onOptionsItemSelected(menuItem(R.id.sort_type))
        // Item 0 returns to alphabetical order.
        shadowOf(dialog()).clickOnItem(0); settle()
        assertEquals(listOf("[Shell]", "Alpha", "beta", "gamma"), rows())
    }

    @Test
    fun filterShowsAllTeamOrPersonalItems() {
        // Team flags are set so the team filter applies.
        flags("logged_in", "team_features", "team_owner")
        pkg("team pkg", shared = true); pkg("own pkg")
        snippet("team snippet", shared = true); snippet("own snippet")
        services.portKnockingApiAdapter.postItem(PortKnockingDBModel("knock", "1"))
        open()
        val label = menuItem(R.id.snippets_filter_type).actionView as TextView
        fun choose(id: Int) {
            label.performClick()
            shadowOf(activity.application).latestPopupWindow.contentView.findViewById<View>(id).performClick(); settle()
        }
        choose(R.id.team_only)
        assertEquals("Team", label.text)
        // The team filter keeps shared items only, so the unshared port knocking and its header
        // disappear.
        assertEquals(listOf("[Packages]", "team pkg", "[Shell]", "team snippet"), rows())
        choose(R.id.personal_only)
        // The personal filter keeps unshared items, port knockings included.
        assertEquals(listOf("[Packages]", "own pkg", "[Shell]", "own snippet", "[Port knocking]", "pk knock"), rows())
        choose(R.id.all_items)
        // Three headers and five items give 8 rows.
        assertEquals(8, rows().size)
    }

    @Test
    fun createsASnippetAPortKnockingAndAPackage() {
        open()
        val fab = activity.findViewById<FloatingActionMenu>(R.id.floating_action_menu)
        // Picks the FAB menu child whose label matches the given string resource; first fails the
        // test if none does.
        fun fabItem(label: Int) = (0 until fab.childCount).map { fab.getChildAt(it) }
            .first { it is com.github.clans.fab.FloatingActionButton && it.labelText == activity.getString(label) }

        fabItem(R.string.snippets_new_snippet).performClick(); settle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as CreateSnippet
        editor.requireView().findViewById<EditText>(R.id.editor_title).setText("df")
        editor.requireView().findViewById<View>(R.id.editor_save).performClick(); settle()
        // single fails unless exactly one undeleted snippet exists.
        val created = services.snippetDBAdapter.itemListWhichNotDeleted.single()
        assertEquals("df", created.title)
        // Created from the root list, the snippet belongs to no package.
        assertNull(created.packageId)

        fabItem(R.string.snippets_new_port_knocking).performClick(); settle()
        val pkEditor = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as PortKnockingFragment
        pkEditor.requireView().findViewById<EditText>(R.id.editor_title).setText("gate")
        pkEditor.requireView().findViewById<View>(R.id.editor_save).performClick(); settle()
        assertEquals("gate", services.portKnockingDBAdapter.itemListWhichNotDeleted.single().title)

        fabItem(R.string.snippets_new_package).performClick(); settle()
        // A new package is edited in its own activity, not in the content frame.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SnippetPackagesActivity::class.java.name, intent.component!!.className)
        val packages = Robolectric.buildActivity(SnippetPackagesActivity::class.java, intent).setup().get()
        packages.findViewById<EditText>(R.id.editor_title).setText("ops")
        packages.findViewById<View>(R.id.editor_save).performClick()
        assertEquals("ops", services.snippetPackageDBAdapter.itemListWhichNotDeleted.single().label)
    }

    @Test
    fun editsTheSelectedItemAndDuplicatesASnippetWithItsHosts() {
        val tools = pkg("tools")
        val id = snippet("uptime")
        // No host with id 5 is created; only the link itself is compared after duplication.
        services.snippetHostApiAdapter.postItem(SnippetHostDBModel(id, 5L))
        open()
        // Position 1 is the tools package.
        longPress(1)
        action(R.id.edit)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("actionEditPackage", intent.action)
        assertEquals(tools, EditPackageArgsBuilder.EditPackageArgs.fromBundle(intent.extras).packageId)
        // A package has no default hosts to set.
        val packageEditor = Robolectric.buildActivity(SnippetPackagesActivity::class.java, intent).setup().get()
        assertEquals("tools", packageEditor.findViewById<EditText>(R.id.editor_title).text.toString())
        assertEquals(View.GONE, packageEditor.findViewById<View>(R.id.editor_default_hosts).visibility)

        // Position 3 is the snippet, after [Packages], tools and [Shell].
        longPress(3)
        action(R.id.duplicate)
        // The duplicate gets " (1)" added to its title and copies the original's host links.
        val copy = services.snippetDBAdapter.itemListWhichNotDeleted.single { it.title == "uptime (1)" }
        assertEquals(listOf(5L), services.snippetHostDBAdapter.itemListWhichNotDeleted
            .filter { it.snippetId == copy.idInDatabase }.map { it.hostId })

        longPress(3)
        action(R.id.edit)
        // Editing a snippet replaces the shown fragment instead of starting an activity.
        val editor = activity.content as CreateSnippet
        assertEquals("uptime", editor.requireView().findViewById<EditText>(R.id.editor_title).text.toString())
    }

    @Test
    fun deleteRemovesTheSelectionButRefusesSharedItemsToNonOwners() {
        flags("logged_in")
        snippet("mine"); snippet("theirs", shared = true)
        open()
        // The long press selects "mine" and the tap adds "theirs", so both are chosen.
        longPress(1); tap(2)
        action(R.id.delete)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        // Only "mine" was deleted; the shared one stays while team_owner is unset.
        assertEquals(listOf("theirs"), services.snippetDBAdapter.itemListWhichNotDeleted.map { it.title })
        // The latest dialog now explains that the shared item was kept.
        assertEquals(activity.getString(R.string.delete_shared_item_alert_message), shadowOf(dialog()).message)

        longPress(1)
        // The flag is set after selecting but before deleting, so it is read when the delete runs.
        flags("team_owner")
        action(R.id.delete)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle()
        assertTrue(services.snippetDBAdapter.itemListWhichNotDeleted.isEmpty())
    }

    @Test
    fun dragAndDropMovesSnippetsIntoAPackageAndBackToTheRoot() {
        val tools = pkg("tools")
        val id = snippet("uptime")
        open()
        // Position 3 is the uptime snippet.
        longPress(3)
        // A row takes a drop after it was told that the drag started.
        fun drop(view: View) = listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP)
            .forEach { view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(it).build()) }
        // Dropping the snippet on the tools row, position 1, moves it into the package.
        drop(row(1)); settle()
        assertEquals(tools, services.snippetDBAdapter.getItemByLocalId(id).packageId)

        tap(1)
        // Inside the package the snippet is row 0.
        longPress(0)
        drop(row(0)); settle()
        // The second drop clears packageId, returning the snippet to the root.
        assertNull(services.snippetDBAdapter.getItemByLocalId(id).packageId)
    }

    @Test
    fun snippetRowsReorderAmongThemselvesOnly() {
        pkg("tools"); snippet("a"); snippet("b")
        open()
        val callback = SnippetDragCallback(fragment.adapter)
        fun holder(position: Int) = recycler.getChildViewHolder(row(position))
        // A snippet at position 3 cannot move onto the package row at position 1.
        assertFalse(callback.onMove(recycler, holder(3), holder(1)))
        // Moving between the two snippet rows swaps them: a, b becomes b, a.
        assertTrue(callback.onMove(recycler, holder(3), holder(4)))
        assertEquals(listOf("[Packages]", "tools", "[Shell]", "b", "a"), rows())
    }

    @Test
    fun sharingIsOfferedToOwnersAndOpensWithTheUnsharedSnippets() {
        flags("logged_in", "team_owner")
        val shared = snippet("shared", shared = true)
        val own = snippet("own")
        open()
        // Selects both snippets; only the one not yet shared is passed to sharing.
        longPress(1); tap(2)
        // Sharing is offered because team_owner is set.
        assertTrue(fragment.selectionMode.actionMode.menu.findItem(R.id.share).isVisible)
        action(R.id.share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("snippetSharingFeature", intent.action)
        assertEquals(listOf(own), SnippetSharingArgs.fromBundle(intent.extras).snippetIds.toList())
        assertFalse(services.snippetDBAdapter.getItemByLocalId(own).isShared || shared == own)

        // Written directly because flags can only set preferences to true.
        settings.preferences.edit().putBoolean("team_owner", false).commit()
        longPress(2)
        // Without team_owner the share item is hidden for a fresh selection.
        assertFalse(fragment.selectionMode.actionMode.menu.findItem(R.id.share).isVisible)
    }

    @Test
    fun pullToRefreshSyncsAndTheSpinnerFollowsTheSyncState() {
        flags("logged_in")
        snippet("uptime")
        open()
        val refresh = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        assertTrue(refresh.isEnabled)
        // The private listener is called directly instead of simulating a swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh(); settle()
        // The sync server stub now holds a snippet titled uptime.
        assertTrue(SyncServer.getInstance().getItems("snippet").any { it.getAsString("title") == "uptime" })

        // The spinner follows syncInProgressLiveData: true shows it, false hides it.
        settings.syncInProgressLiveData.value = true; settle()
        assertTrue(refresh.isRefreshing)
        snippet("synced")
        settings.syncInProgressLiveData.value = false; settle()
        assertFalse(refresh.isRefreshing)
        // The snippet added during the sync shows once it ends, sorted alphabetically before
        // uptime.
        assertEquals(listOf("[Shell]", "synced", "uptime"), rows())
    }
}
