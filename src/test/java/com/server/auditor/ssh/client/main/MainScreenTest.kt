/*
 * Exercises the main drawer screen end to end under Robolectric: drawer navigation, back handling,
 * themes, the account header and footer, session badges, incoming links and actions, sync
 * callbacks, the rating flow, shortcuts, pro-only sections, service binding, forwarding rules and
 * USB serial sessions. Each test first seeds shared state such as preferences, stored hosts, rules
 * or a signed-in user. It then launches through the LauncherTest helpers and checks the content
 * fragment, the next started activity, shown dialogs or the session manager. Settings survive
 * between launches in one test, so several tests relaunch to check that state carries over to the
 * next start.
 */
package com.server.auditor.ssh.client.main

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.events.connections.ConnectionsUpdatedEvent
import com.server.auditor.ssh.client.fragments.DrawerIndicatorEvent
import com.server.auditor.ssh.client.fragments.editors.remote.EditRemoteHostFragment
import com.server.auditor.ssh.client.fragments.history.HistoryConnectionFragment
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment
import com.server.auditor.ssh.client.fragments.keychain.KeychainFragment
import com.server.auditor.ssh.client.fragments.portforwarding.PortForwardingRulesFragment
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectFragment
import com.server.auditor.ssh.client.fragments.serial.SerialConnectParameters
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.snippets.SnippetsFragment
import com.server.auditor.ssh.client.fragments.snippets.SnippetFragment
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity
import com.server.auditor.ssh.client.help.LicensesFragment
import com.server.auditor.ssh.client.navigation.HomeFragment
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.RateUsHelper
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.UpdateInfoActivity
import com.server.auditor.ssh.client.onboarding.WelcomeActivity
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter
import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.small.signIn
import com.server.auditor.ssh.client.small.waitUntil
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.utils.EventBusProvider
import com.server.auditor.ssh.client.widget.RateUsBottomSheet
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.widget.ListView
import com.crystalnix.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.fragments.portforwarding.PortForwardingCreateFragment
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The main screen as the launcher starts it (the manifest's MAIN/LAUNCHER activity).
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : LauncherTest() {


    /**
     * Builds the bundle that a sync service callback carries: the action goes under bundle_action,
     * Boolean extras stay booleans and every other value is stored as its toString.
     */
    private fun callback(action: String, vararg extras: Pair<String, Any>) = Bundle().apply {
        putString("bundle_action", action)
        // For example, "keep_biometric_keys" to false becomes putBoolean with false, while a
        // String message goes in through putString.
        extras.forEach { (key, value) -> if (value is Boolean) putBoolean(key, value) else putString(key, value.toString()) }
    }

    @Test
    fun drawerOpensSectionsAndTheNextStartRestoresTheLast() {
        // With the welcome skipped and no last section stored, the first start opens the host
        // list.
        val activity = start()
        assertTrue(activity.content is HostListFragment)

        activity.select(R.id.keychains_nav_item)
        assertTrue(activity.content is KeychainFragment)
        assertTrue(activity.menuItem(R.id.keychains_nav_item).isChecked)
        // Selecting keychain stores its section name under LastOpenedFragment, and the next launch
        // reads it back.
        assertEquals("Identities", settings.insensitiveKeyValueRepository.getString("LastOpenedFragment", null))

        // A second launch in the same test sees the same settings, so it opens on keychain rather
        // than on hosts.
        assertTrue(launch().get().content is KeychainFragment)
    }

    @Test
    fun backClosesTheDrawerThenReturnsToHostsThenLeaves() {
        val activity = start()
        activity.select(R.id.pf_rules_nav_item)
        // The drawer is opened so that the first back press has a drawer to close.
        activity.drawer.openDrawer(GravityCompat.START, false)

        // Three presses follow. The first is taken by the open drawer and leaves forwarding rules
        // in place, the second returns to hosts, and the third finishes the activity.
        activity.onBackPressed()
        // The drawer is closed without animation so that its state is settled before the next
        // press.
        activity.drawer.closeDrawer(GravityCompat.START, false)
        idle()
        assertTrue(activity.content is PortForwardingRulesFragment)
        activity.onBackPressed()
        idle()
        assertTrue(activity.content is HostListFragment)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun themeItemRecreatesTheScreenInTheOtherTheme() {
        skipWelcome()
        // Each step reads the activity from the controller again rather than holding one
        // reference, since the theme switch recreates the screen.
        val controller = launch()
        controller.get().select(R.id.themes_nav_item)
        // The item toggles: from index 0 it goes to 1 with night mode on, and a second tap goes
        // back to 0 with night mode off.
        assertEquals(1, settings.themeIndex)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, controller.get().delegate.localNightMode)
        controller.get().select(R.id.themes_nav_item)
        assertEquals(0, settings.themeIndex)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, controller.get().delegate.localNightMode)
    }

    @Test
    fun footerAndHeaderFollowTheAccountAndOpenTheirScreens() {
        val loggedOut = start()
        // While logged out, the create-account footer item is visible; selecting it starts the
        // plan overview for a result with request code 110.
        assertTrue(loggedOut.menuItem(R.id.create_account_item).isVisible)
        loggedOut.select(R.id.create_account_item)
        val premium = shadowOf(loggedOut).nextStartedActivityForResult
        assertEquals(NavigationRouterActivity.PURCHASE_PLAN_OVERVIEW_FLOW, premium.intent.action)
        assertEquals(110, premium.requestCode)

        val navView = loggedOut.findViewById<NavigationView>(R.id.nav_view)
        // The nav view holds several headers and only the one matching the account state is
        // visible, so the first visible one is taken.
        val noAccount = (0 until navView.headerCount).map { navView.getHeaderView(it) }.first { it.visibility == View.VISIBLE }
        noAccount.performClick()
        // peek leaves the started intent queued, so started() on the next line still returns it
        // and consumes it.
        val login = shadowOf(loggedOut).peekNextStartedActivityForResult().intent
        assertEquals("loginFlowAction", loggedOut.started().action)
        // Answering the login request with RESULT_FIRST_USER makes the screen start the user
        // profile next.
        shadowOf(loggedOut).receiveResult(login, android.app.Activity.RESULT_FIRST_USER, null)
        idle()
        assertEquals(UserProfileActivity::class.java.name, loggedOut.started().component!!.className)
        loggedOut.drawer.openDrawer(GravityCompat.START, false)
        // The bell in the no-account header switches the content to the home section.
        noAccount.findViewById<View>(R.id.menu_header_bell).performClick()
        loggedOut.drawer.closeDrawer(GravityCompat.START, false)
        idle()
        assertTrue(loggedOut.content is HomeFragment)

        signIn("owner@example.com")
        // Signed in with the pro and team-owner flags, a fresh start hides create-account and
        // shows the team header, whose click opens the profile.
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("pro_mode_active", true).putBoolean("team_owner", true).commit()
        val team = start()
        assertFalse(team.menuItem(R.id.create_account_item).isVisible)
        val teamNav = team.findViewById<NavigationView>(R.id.nav_view)
        val header = (0 until teamNav.headerCount).map { teamNav.getHeaderView(it) }.first { it.visibility == View.VISIBLE }
        header.performClick()
        assertEquals(UserProfileActivity::class.java.name, team.started().component!!.className)
        header.findViewById<View>(R.id.menu_header_who_is_in_team).performClick()
        idle()
        // The team section's fragment is checked by its simple class name.
        assertEquals("TeamFragment", team.content!!.javaClass.simpleName)
    }

    @Test
    fun badgesCountTheTerminalAndForwardingSessions() {
        val activity = start()
        // storeHost returns the new row id, which loads the host for the terminal session.
        sessions.addTerminalSession(AppServices.getInstance().hostsRepository.getHostById(storeHost("web")))
        sessions.addPFSession(7)
        // Posting the update event makes the screen refresh both badges: one terminal session and
        // one forwarding session each show a count of 1.
        EventBusProvider.getInstance().post(ConnectionsUpdatedEvent())

        // The terminals item's action view holds a counter view, while the forwarding item's
        // action view is itself the TextView.
        val terminals = activity.menuItem(R.id.terminals_nav_item).actionView!!
        assertEquals("1", terminals.findViewById<TextView>(R.id.terminals_counter).text.toString())
        assertEquals("1", (activity.menuItem(R.id.pf_rules_nav_item).actionView as TextView).text.toString())
    }

    @Test
    fun terminalsSectionOpensQuickConnectAndSerialConnect() {
        val activity = start()
        activity.select(R.id.terminals_nav_item)
        assertTrue(activity.content is TerminalsFragment)

        activity.findViewById<View>(R.id.terminals_quick_connect).performClick()
        idle()
        assertTrue(activity.content is QuickConnectFragment)
        // Back leaves quick connect and returns to terminals, so the serial button is on screen
        // again.
        activity.onBackPressed()
        idle()
        activity.findViewById<View>(R.id.terminals_serial_connect).performClick()
        idle()
        assertTrue(activity.content is SerialConnectParameters)
    }

    @Test
    fun sshAndTelnetLinksStartASessionToTheirHostWithTheirUserPortAndPassword() {
        // The password arrives as an extra; the user, host and port come from the link itself.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ssh://alice@srv1.example:2222")).putExtra("com.serverauditor.password", "s3cret")
        // skipWelcome plus launch is used instead of start, because the controller is needed later
        // to deliver the second link.
        val controller = run { skipWelcome(); launch(link) }
        // single() also checks that the first link opened exactly one session.
        val first = sessions.getTerminalSession(sessions.terminalSessionIds.single()).host
        assertEquals(listOf("srv1.example", "alice", "2222", "s3cret"), listOf(first.host, first.safeSshProperties.username,
            first.safeSshProperties.port.toString(), first.safeSshProperties.password))

        // A telnet link delivered to the running screen adds a session of type telnet with the
        // link's user and port, leaving two sessions in all.
        controller.deliver(Intent(Intent.ACTION_VIEW, Uri.parse("telnet://bob@router.lan:2323")))
        val second = sessions.getTerminalSession(sessions.terminalSessionIds.last()).host
        assertEquals(listOf("router.lan", "telnet", "bob", "2323"), listOf(second.host, second.type.name,
            second.safeSshProperties.username, second.safeSshProperties.port.toString()))
        assertEquals(2, sessions.terminalSessionIds.size)
    }

    @Test
    fun withAPinALinkWaitsUntilThePinScreenUnlocksTheApp() {
        // A stored pin makes the screen start the pin screen before it acts on the link, so no
        // session exists yet.
        settings.keyValueStorage.putByteArray("pin_code", "1234".toByteArray())
        val controller = run { skipWelcome(); launch(Intent(Intent.ACTION_VIEW, Uri.parse("ssh://root@example.org"))) }
        assertEquals(PinScreenActivity::class.java.name, controller.get().started().component!!.className)
        assertTrue(sessions.terminalSessionIds.isEmpty())

        // The matching pin is entered on a separately built pin screen; the main screen's next
        // resume then opens the waiting link.
        val pinScreen = Robolectric.buildActivity(PinScreenActivity::class.java).setup().get()
        pinScreen.findViewById<EditText>(R.id.pin_input).setText("1234")
        controller.pause().resume()
        idle()
        assertEquals("example.org", sessions.getTerminalSession(sessions.terminalSessionIds.single()).host.host)
    }

    @Test
    fun externalActionsOpenTheirSectionsAndScreens() {
        // The session service runs an intent's handler after the screen resumed; the section it asks for opens at
        // the next resume.
        val controller = run { skipWelcome(); launch(Intent("VIEW_PORT_FORWARDING")) }
        val activity = controller.get()
        // A second resume is needed before the requested section appears.
        controller.pause().resume()
        assertTrue(activity.content is PortForwardingRulesFragment)

        val hostId = storeHost("db")
        // The connect action takes the host's row id as the Long that storeHost returned and opens
        // a terminal to that host; the next resume switches to terminals.
        controller.deliver(Intent("action_connect_to_host").putExtra("host_item", hostId))
        assertEquals("db", sessions.getTerminalSession(sessions.terminalSessionIds.single()).host.alias)
        controller.pause().resume()
        assertTrue(activity.content is TerminalsFragment)

        controller.deliver(Intent("VIEW_OUTDATE_ALERT"))
        // The outdate action shows a dialog rather than changing the section.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        signIn("me@example.com")
        settings.preferences.edit().putBoolean("logged_in", true).commit()
        // A forced logout clears the login state and starts the login screen.
        controller.deliver(Intent("android.intent.action.FORCE_LOGOUT"))
        assertFalse(settings.isLoggedIn)
        assertEquals(LoginActivity::class.java.name, activity.started().component!!.className)

        // With one terminal session the terminals action opens it and leaves.
        controller.deliver(Intent("VIEW_CONNECTIONS"))
        // The one session from the connect step is the one that gets opened.
        assertEquals(sessions.terminalSessionIds.single(), TerminalConnectionManager.getOpenedSessionId())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstStartOfALoggedOutUserShowsTheWelcomeOnce() {
        // Without the shown flag, a logged-out first launch starts the welcome; once the flag is
        // set, the next launch starts nothing.
        val first = launch().get()
        assertEquals(WelcomeActivity::class.java.name, first.started().component!!.className)

        settings.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.ALL_SIGN_IN_OPTIONS_SHOWN, true).commit()
        assertNull(launch().get().started())
    }

    @Test
    fun syncCallbacksTakeTheirPaths() {
        TermiusApplication.setLoginScreenShown(false) // a static another test's login screen may have left set
        signIn("me@example.com")
        settings.preferences.edit().putBoolean("logged_in", true).commit()
        val activity = start()

        // A 401 callback without a bundle action is ignored. With the full sync action it sets
        // token refreshing and starts the master password flow.
        activity.onServiceCallback(401, Bundle())
        assertNull(activity.started())
        activity.onServiceCallback(401, callback("action_full_sync"))
        assertTrue(settings.isTokenRefreshing)
        assertEquals("masterPasswordFlow", activity.started().action)

        // Code 490 with an outdated message starts the update info screen.
        activity.onServiceCallback(490, callback("action_full_sync", "bundle_outdated_message" to "Update"))
        assertEquals(UpdateInfoActivity::class.java.name, activity.started().component!!.className)
        // Code 487 starts the two-factor screen only for the exact expected message; any other
        // text starts nothing.
        activity.onServiceCallback(487, callback("action_full_sync",
            "bundle_require_two_factor_auth_for_team_members_message" to "Something else"))
        assertNull(activity.started())
        activity.onServiceCallback(487, callback("action_full_sync",
            "bundle_require_two_factor_auth_for_team_members_message" to "Two factor auth should be set up before sync."))
        assertEquals(RequireTwoFactorAuthActivity::class.java.name, activity.started().component!!.className)

        storeHost("web")
        activity.select(R.id.keychains_nav_item) // the host list is replaced: a sync must not rebuild its rows
        // The flag is set to true first, so the test can see the 200 callback clear it and store a
        // last sync time.
        settings.syncInProgressLiveData.value = true
        activity.onServiceCallback(200, callback("action_full_sync"))
        idle()
        assertFalse(settings.syncInProgressLiveData.value!!)
        assertTrue(settings.insensitiveKeyValueRepository.getString("last_sync_datetime", null) != null)
        // A 400 after a full sync shows a dialog.
        activity.onServiceCallback(400, callback("action_full_sync"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // A successful logout callback logs the user out; keep_biometric_keys reaches the bundle
        // as a boolean through callback.
        activity.onServiceCallback(200, callback("action_logout", "keep_biometric_keys" to false))
        assertFalse(settings.isLoggedIn)
    }

    @Test
    fun aDueRatingAskLeadsToFeedbackOrToAReview() {
        signIn("me@example.com")
        settings.preferences.edit().putBoolean("team_owner", true).commit()
        val repository = settings.insensitiveKeyValueRepository
        // Sets the last review 91 days back: 91 × 24 × 3600 × 1000 ms is 7,862,400,000 ms.
        repository.edit().putLong(ReviewDateStore.KEY_LAST_REVIEW_DATE, System.currentTimeMillis() - 91L * 24 * 3600 * 1000).commit()
        val first = start()
        // The first start only marks the rating ask as due and shows no sheet; the sheet appears
        // on the next launch.
        assertNull(first.sheet("rateUsBottomSheet"))
        assertTrue(repository.getBoolean(RateUsHelper.KEY_RATE_US_DUE, false))

        val activity = launch().get()
        val rateUs = activity.sheet("rateUsBottomSheet") as RateUsBottomSheet
        // The second button (index 1) leads to the text feedback sheet; the survey sent from it
        // records score 2.
        rateUs.requireView().findViewById<LinearLayout>(R.id.sheet_buttons).getChildAt(1).performClick()
        idle()
        val feedback = activity.sheet("textFeedbackBottomSheet")!!
        feedback.requireView().findViewById<EditText>(R.id.sheet_feedback_text).setText("Too slow")
        (feedback.requireView().findViewById<LinearLayout>(R.id.sheet_buttons).getChildAt(1) as Button).performClick()
        // The thanks sheet is polled for with waitUntil rather than a single idle; after it
        // appears, the stub server's last survey holds the score and the comment.
        waitUntil { activity.sheet("RateUsThanksForFeedbackBottomSheetDialog") != null }
        val survey = ApiServer.start().surveys.last()
        assertEquals(2, survey.getInt("score"))
        assertEquals("Too slow", survey.getString("comment"))

        // Setting the due flag again makes the next launch show the sheet once more.
        repository.edit().putBoolean(RateUsHelper.KEY_RATE_US_DUE, true).commit()
        val again = launch().get()
        (again.sheet("rateUsBottomSheet") as RateUsBottomSheet).requireView()
            .findViewById<LinearLayout>(R.id.sheet_buttons).getChildAt(4).performClick()
        // The fifth button (index 4) leads to the review ask instead of feedback, and that sheet's
        // second button closes it.
        idle()
        val review = again.sheet("RateUsAskLeaveReviewBottomSheetDialog")!!
        review.requireView().findViewById<LinearLayout>(R.id.sheet_buttons).getChildAt(1).performClick()
        idle()
        assertNull(again.sheet("RateUsAskLeaveReviewBottomSheetDialog"))
    }

    @Test
    fun ctrlShortcutsOpenWhatTheyNameWithAToast() {
        val activity = start()
        // Ctrl+K as a key-down event with META_CTRL_ON opens quick connect and shows a toast with
        // its title.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K, 0, KeyEvent.META_CTRL_ON))
        idle()
        assertTrue(activity.content is QuickConnectFragment)
        assertEquals(activity.getString(R.string.quick_connect_title), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hostAndHistoryEntriesOpenTheirScreens() {
        storeHost("web")
        val activity = start()
        val hosts = activity.content as HostListFragment
        // Clicking position 1 opens the host editor; the callback passed in does nothing.
        hosts.onItemClicked(1, { _, _ -> })
        idle()
        assertTrue(activity.content is EditRemoteHostFragment)

        activity.onBackPressed()
        idle()
        // A history row is written straight into the database so that the history list has an
        // entry to select.
        AppServices.getInstance().dbOpenHelper.writableDatabase.insert("history", null, ContentValues().apply {
            put("alias", "old"); put("uri", "ssh://root@old.example:22"); put("type", "ssh"); put("created_at", "2024-05-02 10:00:00")
        })
        activity.select(R.id.histories_nav_item)
        // Polls until the list holds more than one item, so that position 1 exists before it is
        // selected.
        waitUntil { activity.content?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0 > 1 }
        (activity.content as com.server.auditor.ssh.client.fragments.history.HistoryFragment).onItemSelected(1, null)
        idle()
        assertTrue(activity.content is HistoryConnectionFragment)
        // From the history entry, the edit button opens the host editor.
        activity.findViewById<View>(R.id.history_connection_edit).performClick()
        idle()
        assertTrue(activity.content is EditRemoteHostFragment)
        activity.select(R.id.known_hosts_nav_item)
        // openHostConnect, called directly with a host built in memory, also opens the editor.
        activity.openHostConnect(Host(1, "web", "web.example", ConnectionType.ssh, null, null, false, null, null))
        idle()
        assertTrue(activity.content is EditRemoteHostFragment)
    }

    @Test
    fun proAccountsGetSnippetsAndSftpAndHelpOpensItsPages() {
        val free = start()
        // Free accounts see neither snippets nor SFTP in the drawer, but help and its licenses
        // page still open.
        assertFalse(free.menuItem(R.id.snippets_nav_item).isVisible)
        assertFalse(free.menuItem(R.id.sftp_nav_item).isVisible)
        free.select(R.id.feedback_nav_item)
        free.findViewById<View>(R.id.help_desk_licenses).performClick()
        idle()
        assertTrue(free.content is LicensesFragment)

        // The pro flags and a posted snippet make the item visible on the next start. Selecting it
        // makes snippets the section that the following launch restores.
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("pro_mode_active", true).commit()
        AppServices.getInstance().snippetApiAdapter.postItem(SnippetDBModel("uptime", "uptime", false))
        val pro = start()
        assertTrue(pro.menuItem(R.id.snippets_nav_item).isVisible)
        pro.select(R.id.snippets_nav_item)
        assertTrue(pro.content is SnippetsFragment)
        val restored = launch().get()
        assertTrue(restored.content is SnippetsFragment)

        // Waits for more than one item so that position 1 can be selected.
        waitUntil { restored.content?.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0 > 1 }
        (restored.content as SnippetsFragment).onItemSelected(1, null)
        idle()
        assertTrue(restored.content is SnippetFragment)
        assertEquals(View.VISIBLE, restored.findViewById<View>(R.id.tabLayout).visibility)
    }

    @Test
    fun theSessionServiceIsBoundWhileTheScreenLives() {
        val controller = run { skipWelcome(); launch() }
        // While the screen lives, the session manager holds the storage service; destroying the
        // screen unbinds it.
        assertFalse(sessions.isSessionStorageServiceNull)
        controller.pause().stop().destroy()
        assertTrue(sessions.isSessionStorageServiceNull)
    }

    @Test
    fun drawerLockFollowsTheIndicatorEvent() {
        val activity = start()
        // A false indicator locks the drawer closed, and a true one unlocks it again.
        EventBusProvider.getInstance().post(DrawerIndicatorEvent(false))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(GravityCompat.START))
        EventBusProvider.getInstance().post(DrawerIndicatorEvent(true))
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(GravityCompat.START))
    }

    @Test
    fun promotionLinksOpenThePlanOverviewAndTheAccountPage() {
        signIn("me@example.com")
        val activity = start()
        // The learn-more link starts the plan overview, while the account link shows a dialog.
        activity.findViewById<View>(R.id.promotion_learn_more).performClick()
        assertEquals(NavigationRouterActivity.PURCHASE_PLAN_OVERVIEW_FLOW, activity.started().action)
        activity.findViewById<View>(R.id.promotion_account).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aRuleRowOpensItsEditor() {
        val rule = RuleDBModel().apply {
            // A local rule for a stored host, labelled so that its row can be found by text.
            type = "Local Rule"; setHostId(storeHost("db").toInt()); localPort = 15432; host = "pg.internal"; remotePort = 5432
            boundAddress = "127.0.0.1"; label = "postgres"
        }
        AppServices.getInstance().ruleApiAdapter.postItem(rule)
        val activity = start()
        activity.select(R.id.pf_rules_nav_item)
        val rows = activity.findViewById<ListView>(R.id.pf_rules_list)
        // The row is found by its label in the item's text rather than by a fixed position.
        shadowOf(rows).performItemClick((0 until rows.adapter.count).first { "postgres" in rows.adapter.getItem(it).toString() })
        idle()
        assertTrue(activity.content is PortForwardingCreateFragment)
    }

    @Test
    fun aRunningKeyboardPromptIsBroughtBackAtMostEveryFiveSeconds() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // A fake running task with the keyboard prompt on top makes the launch bring that prompt
        // to the front with action_simply_bring_to_front.
        val task = ActivityManager.RunningTaskInfo().apply {
            topActivity = ComponentName(context, KeyboardInteractiveRequestActivity::class.java)
        }
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
        val controller = run { skipWelcome(); launch() }
        val activity = controller.get()
        assertEquals("action_simply_bring_to_front", activity.started().action)

        // An immediate second resume starts nothing, because the prompt is brought back at most
        // every five seconds.
        controller.pause().resume()
        assertNull(activity.started())
    }

    @Test
    fun anAttachedUsbDeviceStartsASerialSessionForProUsers() {
        // The stored baud rate and parity feed the serial session, and the pro flags are needed
        // before USB starts one.
        settings.preferences.edit().putBoolean("logged_in", true).putBoolean("pro_mode_active", true)
            .putInt("serial_last_used_baud_rate", 115200).putInt("serial_last_used_parity", 2).commit()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Shadow.newInstanceOf builds a UsbDevice without a public constructor. Its name and
        // manufacturer are set by reflection, then it is registered with permission granted.
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
        ReflectionHelpers.setField(device, "mManufacturerName", "FTDI")
        shadowOf(context.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        // Counts the serial sessions that already exist, so that only the new one is checked.
        val before = TerminalConnectionManager.getSerialSessions().size

        start(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        // The system answers the permission request with the granted device, through the app's own intent.
        context.sendBroadcast(Intent("com.android.example.USB_PERMISSION").setPackage(context.packageName).putExtra("autostart_usb_permission_request", 4455)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        idle()
        // drop(before).single() requires exactly one new serial session.
        val session = TerminalConnectionManager.getSerialSessions().drop(before).single()
        // Baud rate 115200 and parity 2 come from the stored preferences, while data bits 8, stop
        // bits 1 and flow control 0 are not set by the test.
        assertEquals(listOf(115200, 8, 2, 1, 0), listOf(session.baudRate, session.dataBits, session.parity, session.stopBits, session.flowControl))
    }
}
