package com.server.auditor.ssh.client.fragments.snippets

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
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
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

/** The views the runner screens look up in their activity: toolbar, tabs, content_frame, FAB menu. */
class SnippetRunnerHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = Toolbar(this).apply { id = R.id.toolbar }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(TabLayout(context).apply { id = R.id.tabLayout })
            addView(FrameLayout(context).apply { id = R.id.content_frame }, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(FloatingActionMenu(context).apply { id = R.id.floating_action_menu }, LinearLayout.LayoutParams(0, 0))
        })
        setSupportActionBar(toolbar)
    }
}

/** A tall screen keeps every host row laid out above the run panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SnippetRunnerTest {

    private val services get() = AppServices.getInstance()
    private val db get() = services.dbOpenHelper.writableDatabase
    private lateinit var activity: SnippetRunnerHostActivity
    private lateinit var snippets: SnippetsFragment

    @Before
    fun forgetLastRun() = SnippetHostsFragment().clearSelectedHosts()

    private fun host(alias: String, mosh: Boolean = false): Long {
        val config = db.insert("ssh_config", null, ContentValues().apply { put("use_mosh", if (mosh) 1 else 0) })
        return db.insert("host", null, ContentValues().apply {
            put("alias", alias); put("address", "127.0.0.1"); put("type", "ssh"); put("ssh_config_id", config)
        })
    }

    private fun snippet(title: String, closeAfterRun: Boolean = false) =
        services.snippetApiAdapter.postItem(SnippetDBModel(title, "echo $title", closeAfterRun))

    private fun start() {
        activity = Robolectric.buildActivity(SnippetRunnerHostActivity::class.java).setup().get()
        snippets = SnippetsFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.content_frame, snippets).commitNow()
        settle()
    }

    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

    private fun openRunner(snippetId: Long): SnippetFragment {
        snippets.openSnippet(snippetId)
        settle()
        return activity.supportFragmentManager.findFragmentById(R.id.content_frame) as SnippetFragment
    }

    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun clickHost(alias: String) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { find(it, alias) != null }
        row.findViewById<View>(R.id.clickable_layout).performClick()
        settle()
    }

    private val runButton get() = activity.findViewById<Button>(R.id.run_snippet)

    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun runsSnippetOnPickedHostThroughProcessingScreen() {
        val web = host("web")
        host("mosh-box", mosh = true)
        val id = snippet("uptime", closeAfterRun = true)
        start()
        openRunner(id)
        assertNull(find(activity.window.decorView, "mosh-box"))

        clickHost("web")
        assertEquals("Run uptime on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()

        val intent = started()!!
        assertEquals(SnippetProcessingActivity::class.java.name, intent.component!!.className)
        assertEquals(arrayListOf(web.toInt()), intent.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
        assertTrue(intent.getBooleanExtra("snippet_processing_add_extension", false))
        assertTrue((intent.getSerializableExtra("snippet_processing_snippet_item") as SnippetItem).isExecute)
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is SnippetFragment)

        val before = SessionManager.getInstance().getTerminalSessionIds()
        val processing = Robolectric.buildActivity(SnippetProcessingActivity::class.java, intent).setup().get()
        assertEquals("Ran on web", processing.findViewById<TextView>(R.id.snippet_processing_log).text.toString())
        // The session opened for the host ran the script and was closed after the run.
        assertEquals(before, SessionManager.getInstance().getTerminalSessionIds())
        val session = SessionManager.getInstance().getTerminalSession(before.maxOrNull()?.plus(1) ?: 1)
        assertEquals(listOf("echo uptime"), session.executedScripts)
    }

    @Test
    fun severalTargetsNeedPassedOnboarding() {
        val a = host("alpha")
        val b = host("beta")
        val id = snippet("df")
        start()
        openRunner(id)
        clickHost("alpha")
        clickHost("beta")
        assertEquals("Run df on 2 targets", runButton.text.toString())
        runButton.performClick()
        val onboarding = started()!!
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        assertEquals(120, onboarding.getIntExtra(OnboardingActivity.EXTRA_PAGE_ID, 0))

        AppSettings.getInstance().preferences.edit().putBoolean("onboarding_passed", true).commit()
        runButton.performClick()
        settle()
        val intent = started()!!
        assertEquals(arrayListOf(a.toInt(), b.toInt()), intent.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
        assertFalse(intent.getBooleanExtra("snippet_processing_add_extension", true))
    }

    @Test
    fun preselectsDefaultHostsAndRestoresPreviousSelection() {
        host("alpha")
        val b = host("beta")
        val withDefaults = snippet("ls")
        services.snippetHostApiAdapter.postItem(SnippetHostDBModel(withDefaults, b))
        val plain = snippet("pwd")
        start()
        openRunner(withDefaults)
        assertEquals("Run ls on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        assertEquals(arrayListOf(b.toInt()), started()!!.getIntegerArrayListExtra("snippet_processing_host_ids_list"))

        openRunner(plain)
        val restore = activity.findViewById<Button>(R.id.restore_previous_selection)
        assertEquals("Restore previous selection (1 host)", restore.text.toString())
        restore.performClick()
        settle()
        assertEquals("Run pwd on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        assertEquals(arrayListOf(b.toInt()), started()!!.getIntegerArrayListExtra("snippet_processing_host_ids_list"))
    }

    @Test
    fun runsSnippetOnOpenSessionsAndComesBackToHosts() {
        val id = snippet("whoami")
        start()
        val hostId = host("term-web")
        val session = TerminalConnectionManager.startTerminalSession(activity, services.hostsRepository.getHostById(hostId))
        val runner = openRunner(id)
        val pager = runner.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        settle()
        val row = find(activity.findViewById(R.id.terminals_list), "term-web") as CheckBox
        row.isChecked = true
        assertEquals("Run whoami on 1 target", runButton.text.toString())
        runButton.performClick()
        settle()
        val intent = started()!!
        assertEquals(arrayListOf(session), intent.getIntegerArrayListExtra("snippet_processing_session_ids_list"))
        Robolectric.buildActivity(SnippetProcessingActivity::class.java, intent).setup()
        assertEquals(listOf("echo whoami"), SessionManager.getInstance().getTerminalSession(session).executedScripts)
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().contains(session))
    }

    @Test
    fun leavingFromTerminalsPageReopensOnHostsWithPanel() {
        val id = snippet("top")
        val controller = Robolectric.buildActivity(SnippetRunnerHostActivity::class.java).setup()
        activity = controller.get()
        snippets = SnippetsFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.content_frame, snippets).commitNow()
        settle()
        val runner = openRunner(id)
        val pager = runner.requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        settle()
        controller.pause().stop()
        controller.start().resume()
        settle()
        assertEquals(0, pager.currentItem)
        val panel = runner.requireView().findViewById<View>(R.id.container_bottom_panel)
        assertEquals(View.VISIBLE, panel.visibility)
        assertTrue(panel.findViewById<View>(R.id.execution_switcher) != null)
    }

    private fun knock(script: String): View {
        val id = services.portKnockingApiAdapter.postItem(PortKnockingDBModel("gate", script))
        start()
        snippets.openPortKnocking(id)
        settle()
        clickHost("web")
        activity.findViewById<Button>(R.id.run_port_knocking).performClick()
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is PortKnockingExecutionFragment)
        return activity.findViewById(R.id.recycler_view)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun knocksListeningPortThenConnectsAndCloses() {
        host("web")
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { server ->
            knock("${server.localPort}")
            settle()
            assertEquals("1 of 1 completed", text(R.id.snippet_summary_status))
            assertEquals("Knocked successfully", text(R.id.footer_text))
            assertEquals("CONNECT", text(R.id.additional_clickable_info))
            val sessions = SessionManager.getInstance().getTerminalSessionIds().size
            activity.findViewById<View>(R.id.additional_clickable_info).performClick()
            assertEquals(sessions + 1, SessionManager.getInstance().getTerminalSessionIds().size)

            activity.findViewById<View>(R.id.done_snippet_execution).performClick()
            settle()
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is PortKnockingPickerFragment)
        }
    }

    @Test
    fun knockOnClosedPortFailsAndCancelStopsAKnock() {
        val closed = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        host("web")
        ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { server ->
            knock("${server.localPort} $closed")
            settle()
            assertEquals("1 of 1 completed, 1 error", text(R.id.snippet_summary_status))
            assertEquals("Knocking failed", text(R.id.footer_text))

            val id = services.portKnockingApiAdapter.postItem(PortKnockingDBModel("slow gate", "${server.localPort}"))
            start()
            snippets.openPortKnocking(id)
            settle()
            clickHost("web")
            // The knock is cancelled before its result reaches the main thread.
            activity.findViewById<Button>(R.id.run_port_knocking).performClick()
            activity.supportFragmentManager.executePendingTransactions()
            activity.findViewById<View>(R.id.cancel_snippet_execution).performClick()
            settle()
            assertEquals("1 of 1 completed, 1 error", text(R.id.snippet_summary_status))
            assertEquals("Knocking failed", text(R.id.footer_text))
        }
    }

    @Test
    fun editorSetsSnippetDefaultHosts() {
        val a = host("alpha")
        val b = host("beta")
        val id = snippet("ls")
        services.snippetHostApiAdapter.postItem(SnippetHostDBModel(id, a))
        activity = Robolectric.buildActivity(SnippetRunnerHostActivity::class.java).setup().get()
        val editor = CreateSnippet.newInstance(services.snippetDBAdapter.getItemByLocalId(id), null, false)
        activity.supportFragmentManager.beginTransaction().add(R.id.content_frame, editor).commitNow()
        activity.findViewById<View>(R.id.editor_default_hosts).performClick()
        settle()
        assertEquals("Set default hosts", text(R.id.run_port_knocking))
        assertTrue(activity.findViewById<View>(R.id.run_port_knocking).isShown)
        clickHost("beta")
        clickHost("alpha")
        activity.findViewById<Button>(R.id.run_port_knocking).performClick()
        settle()
        activity.findViewById<View>(R.id.editor_save).performClick()
        settle()
        val links = services.snippetHostDBAdapter.getItemList("snippet_id=$id and status!=2").map { it.hostId }
        assertEquals(listOf(b), links)
    }
}
