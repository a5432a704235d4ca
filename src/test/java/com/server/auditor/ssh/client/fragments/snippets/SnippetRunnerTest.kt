/*
 * Drives the snippet runner end to end under Robolectric: each test seeds hosts, snippets,
 * default-host links or port knockings straight into the database or the API adapters, opens
 * Snippets as a signed-in Pro user and clicks through rows of the shown fragment's RecyclerView.
 * The Run button is checked through its label and through the intent it starts, whose extras carry
 * host or session ids. That intent is then replayed into a real SnippetProcessingActivity to check
 * its log and the terminal sessions it used. Port-knocking tests bind throwaway loopback server
 * sockets, so knocks meet a real open or closed port. Every UI action is followed by settle,
 * because fragment transactions and background loads only finish once the main looper runs.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.content.ContentValues
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.small.register
import com.server.auditor.ssh.client.small.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** A tall screen keeps every host row laid out above the run panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SnippetRunnerTest : LauncherTest() {

    /**
     * A getter, not a stored value, so every access reads the AppServices instance current at that
     * moment.
     */
    private val services get() = AppServices.getInstance()
    /**
     * Also a getter, so each insert asks the helper for its writable database.
     */
    private val db get() = services.dbOpenHelper.writableDatabase
    /**
     * Assigned by openSnippets; any helper that touches it before then throws because it is
     * lateinit.
     */
    private lateinit var activity: SshNavigationDrawerActivity

    /**
     * Runs before every test and calls clearSelectedHosts, so the restore-previous-selection count
     * only reflects hosts picked inside the same test.
     */
    @Before
    fun forgetLastRun() = SnippetHostsFragment().clearSelectedHosts()

    /**
     * Inserts an ssh_config row first because the host row points at it through ssh_config_id,
     * then returns the host's row id (SQLiteDatabase.insert gives -1 on failure). Mosh hosts are
     * made so a test can check that the runner leaves them out.
     */
    private fun host(alias: String, mosh: Boolean = false): Long {
        val config = db.insert("ssh_config", null, ContentValues().apply { put("use_mosh", if (mosh) 1 else 0) })
        return db.insert("host", null, ContentValues().apply {
            // Every host uses the loopback address, so port knocks reach the server sockets these
            // tests open locally.
            put("alias", alias); put("address", "127.0.0.1"); put("type", "ssh"); put("ssh_config_id", config)
        })
    }

    /**
     * The script is always "echo " plus the title, which is why the tests expect executedScripts
     * such as "echo uptime". The returned value is used as the snippet's id.
     */
    private fun snippet(title: String, closeAfterRun: Boolean = false) =
        services.snippetApiAdapter.postItem(SnippetDBModel(title, "echo $title", closeAfterRun))

    /** A Pro account, as its sign-in stores it, opens Snippets from the drawer. */
    private fun openSnippets(): ActivityController<SshNavigationDrawerActivity> {
        // commit writes synchronously, so both flags are stored before the activity is launched
        // and reads them.
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("pro_mode_active", true).commit()
        skipWelcome()
        val controller = launch()
        activity = controller.get()
        activity.select(R.id.snippets_nav_item)
        // Lets the drawer's fragment transaction and the snippet list load finish before any row
        // is looked up.
        settle()
        return controller
    }

    /**
     * Twenty rounds, each advancing the main looper clock by 20 ms and sleeping 10 ms: about 400
     * ms of looper time and at least 200 ms of real time, enough for background work to post its
     * results and for delayed main-thread tasks to run.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly. It returns the
     * first match in child order and null when none is found.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The row showing the text in the shown screen's list. */
    private fun row(text: String): View {
        // Only rows the RecyclerView has laid out are children, so the tall-screen qualifier keeps
        // every row present. single fails the test when no row, or more than one row, holds the
        // text.
        val list = activity.content!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.single { find(it, text) != null }
            .findViewById(R.id.clickable_layout)
    }

    /**
     * The settle after the click lets the resulting navigation or selection change land before the
     * next step.
     */
    private fun clickHost(alias: String) {
        row(alias).performClick()
        settle()
    }

    private fun openRunner(title: String): SnippetFragment {
        clickHost(title)
        // Tapping a snippet row opens the runner; the cast fails the test if any other fragment is
        // shown.
        return activity.content as SnippetFragment
    }

    /**
     * Looked up again on every access, so it always finds the button in the current view.
     */
    private val runButton get() = activity.findViewById<Button>(R.id.run_snippet)

    @Test
    fun runsSnippetOnPickedHostThroughProcessingScreen() {
        val web = host("web")
        // A mosh host is seeded so the test can check that the runner never lists it.
        host("mosh-box", mosh = true)
        snippet("uptime", closeAfterRun = true)
        openSnippets()
        openRunner("uptime")
        // Searches the whole window, not only the list, to prove the mosh host appears nowhere.
        assertNull(find(activity.window.decorView, "mosh-box"))

        clickHost("web")
        // The label counts picked hosts: one host gives "1 target".
        assertEquals("Run uptime on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()

        val intent = activity.started()!!
        assertEquals(SnippetProcessingActivity::class.java.name, intent.component!!.className)
        // Host ids travel as an Int list; a Long id is narrowed with toInt before comparison.
        assertEquals(arrayListOf(web.toInt()), intent.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
        // With this single host the extension extra is true; the two-host test expects false.
        assertTrue(intent.getBooleanExtra("snippet_processing_add_extension", false))
        assertTrue((intent.getSerializableExtra("snippet_processing_snippet_item") as SnippetItem).isExecute)
        // After Run the drawer activity is back on the snippets list.
        assertTrue(activity.content is SnippetsFragment)

        // Snapshot of open session ids, so the processing screen can be shown to leave the set
        // unchanged.
        val before = sessions.getTerminalSessionIds()
        val processing = Robolectric.buildActivity(SnippetProcessingActivity::class.java, intent).setup().get()
        assertEquals("Ran on web", processing.findViewById<TextView>(R.id.snippet_processing_log).text.toString())
        // The session opened for the host ran the script and was closed after the run.
        assertEquals(before, sessions.getTerminalSessionIds())
        // Walks ids 1, 2, 3 … while a session exists and keeps the last one, assuming ids are
        // consecutive from 1; last throws if session 1 is missing.
        val last = generateSequence(1) { it + 1 }.takeWhile { sessions.getTerminalSession(it) != null }.last()
        assertEquals(listOf("echo uptime"), sessions.getTerminalSession(last).executedScripts)
    }

    /** The onboarding page asks a user who never logged in on this device to log in; after that, Run runs on all. */
    @Test
    fun severalTargetsRunOnceTheOnboardingPagesLogInEnded() {
        val a = host("alpha")
        val b = host("beta")
        snippet("df")
        openSnippets()
        openRunner("df")
        clickHost("alpha")
        clickHost("beta")
        // Two picked hosts give the plural "Run df on 2 targets".
        assertEquals("Run df on 2 targets", runButton.text.toString())
        runButton.performClick()
        val onboarding = activity.started()!!
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        // The page id extra must be 120; 0, the default, would mean the extra is missing.
        assertEquals(120, onboarding.getIntExtra(OnboardingActivity.EXTRA_PAGE_ID, 0))

        // nanoTime makes each registered email unique, so repeated runs never reuse an account.
        val email = "pro-${System.nanoTime()}@example.com"
        register(email)
        val page = Robolectric.buildActivity(OnboardingActivity::class.java, onboarding).setup().get()
        page.findViewById<View>(R.id.onboarding_log_in_button).performClick()
        // The intent the onboarding page started after the log-in click is fed into LoginActivity.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.editTextLogin).setText(email)
        login.findViewById<View>(R.id.button_continue).performClick()
        // The first continue submits the email; idling lets that step finish before the password
        // is entered.
        idle()
        login.findViewById<EditText>(R.id.editTextPassword).setText("secret")
        login.findViewById<View>(R.id.button_continue).performClick()
        // Login is done once LoginActivity finishes itself.
        waitUntil { login.isFinishing }

        // The same Run press now starts processing instead of onboarding.
        runButton.performClick()
        settle()
        val intent = activity.started()!!
        // Ids follow the order the hosts were clicked: alpha, then beta.
        assertEquals(arrayListOf(a.toInt(), b.toInt()), intent.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
        // The default is true here, so a missing extra would also fail the check.
        assertFalse(intent.getBooleanExtra("snippet_processing_add_extension", true))
        val processing = Robolectric.buildActivity(SnippetProcessingActivity::class.java, intent).setup().get()
        // The log holds one line per host, joined by a newline in target order.
        assertEquals("Ran on alpha\nRan on beta", processing.findViewById<TextView>(R.id.snippet_processing_log).text.toString())
    }

    @Test
    fun preselectsDefaultHostsAndRestoresPreviousSelection() {
        host("alpha")
        val b = host("beta")
        val withDefaults = snippet("ls")
        // Links beta to ls as its default host, so the runner opens with beta already picked.
        services.snippetHostApiAdapter.postItem(SnippetHostDBModel(withDefaults, b))
        snippet("pwd")
        openSnippets()
        openRunner("ls")
        assertEquals("Run ls on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        assertEquals(arrayListOf(b.toInt()), activity.started()!!.getIntegerArrayListExtra("snippet_processing_host_ids_list"))

        // pwd has no default hosts, so the restore button is the only way to get beta back.
        openRunner("pwd")
        val restore = activity.findViewById<Button>(R.id.restore_previous_selection)
        // The count comes from the earlier run on ls, which used one host.
        assertEquals("Restore previous selection (1 host)", restore.text.toString())
        restore.performClick()
        settle()
        assertEquals("Run pwd on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        assertEquals(arrayListOf(b.toInt()), activity.started()!!.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
    }

    @Test
    fun runsSnippetOnOpenSessionsAndComesBackToHosts() {
        snippet("whoami")
        openSnippets()
        // Created after the list opened, so the host only serves the terminal session below.
        val hostId = host("term-web")
        // The returned session id is what the session-ids extra must hold.
        val session = TerminalConnectionManager.startTerminalSession(activity, services.hostsRepository.getHostById(hostId))
        val runner = openRunner("whoami")
        val pager = runner.requireView().findViewById<ViewPager>(R.id.view_pager)
        // Page 1 of the runner's pager lists open terminal sessions instead of hosts.
        pager.currentItem = 1
        settle()
        // Each terminal row is a CheckBox whose text is the host alias; checking it makes the
        // session a target.
        val row = find(activity.findViewById(R.id.terminals_list), "term-web") as CheckBox
        row.isChecked = true
        assertEquals("Run whoami on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        val intent = activity.started()!!
        // Session targets go in their own extra, not the host-ids list.
        assertEquals(arrayListOf(session), intent.getIntegerArrayListExtra("snippet_processing_session_ids_list"))
        Robolectric.buildActivity(SnippetProcessingActivity::class.java, intent).setup()
        assertEquals(listOf("echo whoami"), sessions.getTerminalSession(session).executedScripts)
        // The snippet was made without closeAfterRun, so the session stays open after the script
        // runs.
        assertTrue(sessions.getTerminalSessionIds().contains(session))
    }

    @Test
    fun leavingFromTerminalsPageReopensOnHostsWithPanel() {
        snippet("top")
        val controller = openSnippets()
        val runner = openRunner("top")
        val pager = runner.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        settle()
        // Pausing and stopping, then starting and resuming, stands in for leaving the screen and
        // coming back.
        controller.pause().stop()
        controller.start().resume()
        settle()
        // The pager has returned to the hosts page, though the terminals page was shown before
        // leaving.
        assertEquals(0, pager.currentItem)
        val panel = runner.requireView().findViewById<View>(R.id.container_bottom_panel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(panel.findViewById<View>(R.id.execution_switcher) != null)
    }

    /** Picks the hosts in the shown knock picker and knocks; the execution screen replaces it. */
    private fun knock(vararg aliases: String) {
        // Each click toggles one host in the knock picker.
        aliases.forEach { clickHost(it) }
        activity.findViewById<Button>(R.id.run_port_knocking).performClick()
        settle()
        // The first settle lets the execution fragment replace the picker; the second lets the
        // knock results arrive.
        assertTrue(activity.content is PortKnockingExecutionFragment)
        settle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private val done get() = activity.findViewById<View>(R.id.done_snippet_execution)

    @Test
    fun knocksOneHostThenTwoEachEndingWithDoneAndBackAtThePicker() {
        host("web")
        host("db")
        // Port 0 asks the system for a free port; the socket listens on loopback with a backlog of
        // 5 and is closed when use ends. A listening socket completes TCP connects into its
        // backlog without accept being called.
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { server ->
            services.portKnockingApiAdapter.postItem(PortKnockingDBModel("gate", "${server.localPort}"))
            openSnippets()
            // Tapping a port-knocking row opens its host picker.
            clickHost("gate")
            knock("web")
            assertEquals("1 of 1 completed", text(R.id.snippet_summary_status))
            assertEquals("Knocked successfully", text(R.id.footer_text))
            // A successful knock offers CONNECT, which opens a new terminal session.
            assertEquals("CONNECT", text(R.id.additional_clickable_info))
            val opened = sessions.getTerminalSessionIds().size
            activity.findViewById<View>(R.id.additional_clickable_info).performClick()
            // Exactly one session more than before the click.
            assertEquals(opened + 1, sessions.getTerminalSessionIds().size)
            assertTrue(done.isShown)
            done.performClick()
            settle()
            assertTrue(activity.content is PortKnockingPickerFragment)

            knock("web", "db")
            assertEquals("2 of 2 completed", text(R.id.snippet_summary_status))
            assertEquals("'gate' completed", activity.supportActionBar!!.title.toString())
            // The switcher shows the done button rather than the cancel button.
            assertEquals(done, activity.findViewById<ViewSwitcher>(R.id.buttons_switcher).currentView)
            assertTrue(done.isShown)
            done.performClick()
            settle()
            assertTrue(activity.content is PortKnockingPickerFragment)
        }
    }

    @Test
    fun knockOnClosedPortFailsAndCancelStopsAKnock() {
        // Bound and closed at once, so nothing listens on this port afterwards and a knock there
        // fails.
        val closed = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        host("web")
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { server ->
            services.portKnockingApiAdapter.postItem(PortKnockingDBModel("gate", "${server.localPort} $closed"))
            services.portKnockingApiAdapter.postItem(PortKnockingDBModel("slow gate", "${server.localPort}"))
            openSnippets()
            clickHost("gate")
            knock("web")
            // The run still counts as completed, with one error from the closed port.
            assertEquals("1 of 1 completed, 1 error", text(R.id.snippet_summary_status))
            assertEquals("Knocking failed", text(R.id.footer_text))

            // Opening Snippets again returns from the execution screen to the list.
            openSnippets()
            clickHost("slow gate")
            clickHost("web")
            // The knock is cancelled before its result reaches the main thread.
            activity.findViewById<Button>(R.id.run_port_knocking).performClick()
            // Runs only the pending fragment transaction, not the looper, so the cancel button
            // exists while the knock's result is still queued.
            activity.supportFragmentManager.executePendingTransactions()
            activity.findViewById<View>(R.id.cancel_snippet_execution).performClick()
            settle()
            // A cancelled knock is reported like a failed one: completed with one error.
            assertEquals("1 of 1 completed, 1 error", text(R.id.snippet_summary_status))
            assertEquals("Knocking failed", text(R.id.footer_text))
        }
    }

    @Test
    fun editorSetsSnippetDefaultHosts() {
        val a = host("alpha")
        val b = host("beta")
        val id = snippet("ls")
        // Alpha starts as the only default host of ls.
        services.snippetHostApiAdapter.postItem(SnippetHostDBModel(id, a))
        openSnippets()
        val snippets = activity.content as SnippetsFragment
        // A long click starts selection mode, whose edit action is then called directly.
        row("ls").performLongClick()
        settle()
        val mode = snippets.selectionMode.actionMode
        snippets.onActionItemClicked(mode, mode.menu.findItem(R.id.edit))
        settle()
        assertTrue(activity.content is CreateSnippet)
        activity.findViewById<View>(R.id.editor_default_hosts).performClick()
        settle()
        // The picker reuses the run_port_knocking button, labelled for setting default hosts.
        assertEquals("Set default hosts", text(R.id.run_port_knocking))
        assertTrue(activity.findViewById<View>(R.id.run_port_knocking).isShown)
        // Beta is added; the click on the already chosen alpha removes it.
        clickHost("beta")
        clickHost("alpha")
        activity.findViewById<Button>(R.id.run_port_knocking).performClick()
        settle()
        activity.findViewById<View>(R.id.editor_save).performClick()
        settle()
        // Reads the host links still kept for the snippet; after saving, only beta remains.
        val links = services.snippetHostDBAdapter.getItemList("snippet_id=$id and status!=2").map { it.hostId }
        assertEquals(listOf(b), links)
    }
}
