/*
 * Drives terminal sessions from the drawer activity. sessionAction long-presses the first row of
 * the terminals list and runs a popup item through its listener. quickConnect types an address
 * into the quick-connect screen and presses connect. The tests cover a session row's info and edit
 * actions, and sessions added by connect-host intents delivered to a running activity. They also
 * check how quick connect parses an address, what blank input does, and that the QUICK_CONNECT
 * entry closes the activity after connecting.
 */
package com.server.auditor.ssh.client.main

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.fragments.editors.remote.EditRemoteHostFragment
import com.server.auditor.ssh.client.fragments.editors.remote.RemoteHostInfoFragment
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectFragment
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Terminal sessions and quick connect, from the launcher. */
@RunWith(RobolectricTestRunner::class)
class ConnectionsTest : LauncherTest() {

    private fun SshNavigationDrawerActivity.sessionAction(itemId: Int) {
        // Always acts on row 0, so the tests that use it keep exactly one session.
        findViewById<LinearLayout>(R.id.terminals_list).getChildAt(0).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's item listener directly instead of clicking a menu view on screen.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
        idle()
    }

    @Test
    fun aSessionRowOpensItsHostsInfoAndEditor() {
        sessions.addTerminalSession(AppServices.getInstance().hostsRepository.getHostById(storeHost("web")))
        val activity = start()
        activity.select(R.id.terminals_nav_item)
        activity.sessionAction(R.id.session_info)
        assertTrue(activity.content is RemoteHostInfoFragment)
        // The info text is the alias, the address and the type on separate lines, for the host
        // stored under the alias web.
        assertEquals("web\nweb.example\nssh", activity.findViewById<TextView>(R.id.plain_screen_text).text.toString())

        activity.onBackPressed()
        idle()
        activity.sessionAction(R.id.session_edit)
        assertTrue(activity.content is EditRemoteHostFragment)
        assertEquals("web", activity.findViewById<EditText>(R.id.editor_alias).text.toString())
    }

    @Test
    fun sessionsStartedByShortcutsWhileTerminalsIsShownAreListed() {
        val hostId = storeHost("web")
        val controller = run { skipWelcome(); launch() }
        val activity = controller.get()
        activity.select(R.id.terminals_nav_item)
        // Delivering the same shortcut twice adds two sessions for one host. Both rows are
        // expected, not merged into one.
        repeat(2) { controller.deliver(Intent("android.intent.action.CONNECT_HOST").putExtra("shortcut_connection_id", hostId)) }
        val list = activity.findViewById<LinearLayout>(R.id.terminals_list)
        assertEquals(listOf("web", "web"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.terminals_empty).visibility)
    }

    private fun SshNavigationDrawerActivity.quickConnect(address: String) {
        assertTrue(content is QuickConnectFragment)
        findViewById<EditText>(R.id.quick_connect_address).setText(address)
        findViewById<View>(R.id.quick_connect_button).performClick()
        idle()
    }

    @Test
    fun quickConnectStartsASessionToTheTypedAddressAndClosesButNotForAnEmptyOne() {
        val controller = run { skipWelcome(); launch() }
        val activity = controller.get()
        activity.select(R.id.terminals_nav_item)
        activity.findViewById<View>(R.id.terminals_quick_connect).performClick()
        idle()
        // user@host:port is split into address db1.example, user bob and port 2200, as the next
        // assertion reads back.
        activity.quickConnect("bob@db1.example:2200")
        assertTrue(activity.content is TerminalsFragment)
        val first = sessions.getTerminalSession(sessions.terminalSessionIds.single()).host
        assertEquals(listOf("db1.example", "bob", "2200"),
            listOf(first.host, first.safeSshProperties.username, first.safeSshProperties.port.toString()))

        // Ctrl+K reopens quick connect from the terminals screen.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K, 0, KeyEvent.META_CTRL_ON))
        idle()
        // A blank address leaves the quick-connect screen shown and adds no session.
        activity.quickConnect(" ")
        assertTrue(activity.content is QuickConnectFragment)
        assertEquals(1, sessions.terminalSessionIds.size)

        // When entered through the QUICK_CONNECT intent, a successful connect also finishes the
        // activity.
        controller.deliver(Intent("android.intent.action.QUICK_CONNECT"))
        activity.quickConnect("db2.example")
        assertEquals("db2.example", sessions.getTerminalSession(sessions.terminalSessionIds.last()).host.host)
        assertTrue(activity.isFinishing)
    }
}
