package com.server.auditor.ssh.client.main

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.NoAccountUser
import com.server.auditor.ssh.client.models.PasswordProtectedUser
import com.server.auditor.ssh.client.models.TeamFeatureUser
import com.server.auditor.ssh.client.models.TeamOwnerUser
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.navigation.header.NavigationHeaderController
import com.server.auditor.ssh.client.small.signIn
import com.server.auditor.ssh.client.small.waitUntil
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader
import com.server.auditor.ssh.client.widget.TeamMenuHeader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationHeaderControllerTest {

    private val clicks = mutableListOf<String>()
    private lateinit var navView: NavigationView

    private fun controller(): NavigationHeaderController {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        navView = NavigationView(activity)
        activity.setContentView(navView)
        return NavigationHeaderController(View(activity), navView,
            { clicks += "profile" }, { clicks += "team" }, { clicks += "login" }, { clicks += "bell" })
    }

    private fun visibleHeader(): String {
        val shown = (0 until navView.headerCount).map { navView.getHeaderView(it) }.filter { it.visibility == View.VISIBLE }
        assertEquals(1, shown.size)
        return shown[0].javaClass.simpleName
    }

    private fun headerFor(controller: NavigationHeaderController, account: UserAccount): String {
        controller.bind(account)
        return visibleHeader()
    }

    @Test
    fun loggedOutShowsTheNoAccountHeaderWhoseClicksOpenLoginAndHome() {
        val controller = controller()
        assertEquals("NoAccountMenuHeader", headerFor(controller, NoAccountUser()))
        val header = navView.getHeaderView(0) as NoAccountMenuHeader
        assertEquals(View.GONE, header.findViewById<View>(R.id.menu_header_account_info).visibility)

        header.performClick()
        header.findViewById<View>(R.id.menu_header_bell).performClick()
        assertEquals(listOf("login", "bell"), clicks)
    }

    @Test
    fun teamAccountShowsTheTeamHeaderWithItsOnlineMembers() {
        val server = ApiServer.start()
        server.addTeamMember(7, "ann@example.com", null, 0)
        server.setTeamMemberOnline(7, true)
        server.addTeamMember(8, "bob@example.com", null, 0)
        signIn("owner@example.com")
        AppSettings.getInstance().preferences.edit().putBoolean("logged_in", true).apply()
        val controller = controller()

        assertEquals("TeamMenuHeader", headerFor(controller, TeamOwnerUser()))
        val header = (0 until navView.headerCount).map { navView.getHeaderView(it) }.first { it is TeamMenuHeader }
        assertEquals("owner@example.com", header.findViewById<TextView>(R.id.menu_header_username).text.toString())
        waitUntil { header.findViewById<TextView>(R.id.menu_header_team_online).text.toString() == "Online: ann@example.com" }

        header.performClick()
        header.findViewById<View>(R.id.menu_header_who_is_in_team).performClick()
        assertEquals(listOf("profile", "team"), clicks)
    }

    @Test
    fun passwordAndTeamFeatureAccountsFallBackToThePremiumHeader() {
        val controller = controller()
        assertEquals("TeamMenuHeader", headerFor(controller, PasswordProtectedUser("secret")))
        assertEquals("PremiumMenuHeader", headerFor(controller, PasswordProtectedUser("")))
        assertEquals("PremiumMenuHeader", headerFor(controller, TeamFeatureUser()))

        AppSettings.getInstance().preferences.edit().putBoolean("team_features", true).apply()
        assertEquals("TeamMenuHeader", headerFor(controller(), TeamFeatureUser()))
    }
}
