/*
 * Robolectric tests of which navigation drawer header the launcher shows for the stored account
 * state, and of the menu items that go with it. Each test writes the account flags into
 * preferences, starts or resumes the drawer activity, and then finds the single visible header.
 * The tests check the header's class, the username it shows and, for a team owner, the online line
 * it fills in from the stub API server.
 */
package com.server.auditor.ssh.client.main

import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.small.signIn
import com.server.auditor.ssh.client.small.waitUntil
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader
import com.server.auditor.ssh.client.widget.PremiumMenuHeader
import com.server.auditor.ssh.client.widget.TeamMenuHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The drawer's header as the launcher shows it: which header the account gets and what it tells.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationHeaderControllerTest : LauncherTest() {

    /**
     * The navigation view holds one header view per account kind, and exactly one of them is
     * visible; single throws if none or more than one is visible, so a mixed-up header state fails
     * here.
     */
    private fun SshNavigationDrawerActivity.header(): View {
        val navView = findViewById<NavigationView>(R.id.nav_view)
        return (0 until navView.headerCount).map { navView.getHeaderView(it) }.single { it.visibility == View.VISIBLE }
    }

    /**
     * Reads the username line that every header kind uses under the same id.
     */
    private fun View.username() = findViewById<TextView>(R.id.menu_header_username).text.toString()

    @Test
    fun aLoginWhileTheScreenLivesBringsThePremiumHeaderAndTheProItems() {
        skipWelcome()
        val controller = launch()
        val activity = controller.get()
        assertTrue(activity.header() is NoAccountMenuHeader)
        assertFalse(activity.menuItem(R.id.snippets_nav_item).isVisible)

        // The preferences are changed after the activity exists, so only the pause and resume
        // cycle below can make the live screen pick up the login.
        signIn("me@example.com")
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("pro_mode_active", true).commit()
        // idle then runs the work that the resume posted, before the header is read again.
        controller.pause().resume()
        idle()

        val header = activity.header()
        assertTrue(header is PremiumMenuHeader)
        assertEquals("me@example.com", header.username())
        assertTrue(activity.menuItem(R.id.snippets_nav_item).isVisible)
        assertFalse(activity.menuItem(R.id.create_account_item).isVisible)
    }

    @Test
    fun theTeamHeaderShowsWhoOfTheTeamIsOnline() {
        // Member 7 is marked online and member 8 is not, so the expected online line names only
        // ann.
        val server = ApiServer.start()
        server.addTeamMember(7, "ann@example.com", null, 0)
        server.setTeamMemberOnline(7, true)
        server.addTeamMember(8, "bob@example.com", null, 0)
        signIn("owner@example.com")
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("team_owner", true).commit()

        val header = start().header()
        assertTrue(header is TeamMenuHeader)
        assertEquals("owner@example.com", header.username())
        // The online list arrives from the stub server through other threads, so the looper is
        // pumped until the text matches instead of being read once.
        waitUntil { header.findViewById<TextView>(R.id.menu_header_team_online).text.toString() == "Online: ann@example.com" }
    }
}
