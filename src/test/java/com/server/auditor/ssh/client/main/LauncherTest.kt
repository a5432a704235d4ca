/*
 * Gives Robolectric tests of the main drawer screen one shared way to launch it, drive it and tear
 * it down. launch builds the activity through setup(), records its controller in launched and
 * drains the main looper. start first marks the sign-in options as shown so that no welcome screen
 * is started, then launches. The extension helpers find the content fragment, the drawer, menu
 * items, tagged sheets and the next started activity, while select and deliver reproduce a drawer
 * tap and a new-intent delivery. After each test endSessions destroys every screen still alive and
 * drops all sessions, because settings and sessions are process-wide singletons.
 */
package com.server.auditor.ssh.client.main

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the main screen as the launcher does (the manifest's MAIN/LAUNCHER activity) and drives it as a user would.
 */
abstract class LauncherTest {

    /**
     * Both are getters, so every access fetches the singleton again rather than keeping a
     * reference from construction time.
     */
    protected val settings get() = AppSettings.getInstance()
    protected val sessions get() = SessionManager.getInstance()

    /**
     * Every controller that launch has built, in launch order; endSessions later walks this list.
     */
    protected val launched = mutableListOf<ActivityController<SshNavigationDrawerActivity>>()

    /** Screens left running would stay on the app-wide event bus for the next tests. */
    @After
    fun endSessions() {
        // Screens a test already destroyed are skipped, so no lifecycle is driven a second time.
        launched.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        sessions.terminalSessionIds.forEach { sessions.disconnectTerminalSession(it) }
        // Forwarding ids are converted to Long for the disconnect call.
        sessions.pfSessionsIds.forEach { sessions.disconnectPFSession(it.toLong()) }
        sessions.unbindService(null)
    }

    /**
     * Runs everything queued on the main looper, so work posted by lifecycle steps, events and
     * clicks has finished before the next assertion.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun skipWelcome() {
        // commit writes synchronously, so the flag is stored before the activity reads it; without
        // it a logged-out launch starts the welcome screen.
        settings.insensitiveKeyValueRepository.edit().putBoolean(WelcomeScreenPresenter.ALL_SIGN_IN_OPTIONS_SHOWN, true).commit()
    }

    protected fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<SshNavigationDrawerActivity> {
        // setup() drives create, start, post-create, resume and visible in one call.
        val controller = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, intent).setup()
        launched += controller
        idle()
        return controller
    }

    protected fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): SshNavigationDrawerActivity {
        skipWelcome()
        return launch(intent).get()
    }

    protected val SshNavigationDrawerActivity.content get() = supportFragmentManager.findFragmentById(R.id.content_frame)
    protected val SshNavigationDrawerActivity.drawer get() = findViewById<DrawerLayout>(R.id.drawer_layout)
    /**
     * Looks in the main navigation menu first and falls back to the bottom one; the result is null
     * if neither holds the id.
     */
    protected fun SshNavigationDrawerActivity.menuItem(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).menu.findItem(id) ?: findViewById<NavigationView>(R.id.nav_view_bottom).menu.findItem(id)

    /** Picks a drawer item and lets the drawer close, as a tap on it does. */
    protected fun SshNavigationDrawerActivity.select(id: Int) {
        drawer.openDrawer(GravityCompat.START, false)
        onNavigationItemSelected(menuItem(id))
        drawer.closeDrawer(GravityCompat.START, false)
        idle()
    }

    /** An intent for the running screen: it pauses, gets the intent and resumes, as Android does. */
    protected fun ActivityController<SshNavigationDrawerActivity>.deliver(intent: Intent) {
        pause().newIntent(intent).resume()
        idle()
    }

    /**
     * Pops the next started intent from the shadow, so each call consumes one; it is null when
     * none is left.
     */
    protected fun SshNavigationDrawerActivity.started() = shadowOf(this).nextStartedActivity

    /**
     * Null when no fragment carries the tag; a fragment with the tag that is not a DialogFragment
     * fails the cast.
     */
    protected fun SshNavigationDrawerActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    protected fun storeHost(alias: String) = AppServices.getInstance().dbOpenHelper.writableDatabase.insert("host", null,
        ContentValues().apply { put("alias", alias); put("address", "$alias.example"); put("type", "ssh") })
}
