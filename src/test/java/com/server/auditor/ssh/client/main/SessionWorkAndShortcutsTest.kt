package com.server.auditor.ssh.client.main

import android.view.KeyEvent
import android.view.View
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.sessionwork.SessionWorkHelperImpl
import com.server.auditor.ssh.client.models.NoAccountUser
import com.server.auditor.ssh.client.models.PersonalUser
import com.server.auditor.ssh.client.models.TeamOwnerUser
import com.server.auditor.ssh.client.navigation.KeyboardShortcutsHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionWorkAndShortcutsTest {

    @Test
    fun refreshMapsTheAccountAndChecksRateUsOnlyWhenItChanges() {
        val settings = AppSettings.getInstance()
        var rateUsChecks = 0
        val helper = SessionWorkHelperImpl(settings.insensitiveKeyValueRepository, settings.secureStorage, settings) { rateUsChecks++ }

        helper.refresh()
        assertTrue(helper.getPresentationModel().value!!.userAccount is NoAccountUser)

        settings.preferences.edit().putBoolean("logged_in", true).apply()
        helper.refresh()
        helper.refresh()
        assertTrue(helper.getPresentationModel().value!!.userAccount is PersonalUser)

        settings.preferences.edit().putBoolean("team_owner", true).apply()
        helper.refresh()
        assertTrue(helper.getPresentationModel().value!!.userAccount is TeamOwnerUser)
        assertEquals(2, rateUsChecks)
    }

    @Test
    fun ctrlShortcutsOpenSectionsQuickConnectAndToggleTheDrawer() {
        val calls = mutableListOf<String>()
        val callbacks = object : KeyboardShortcutsHandler.Callbacks {
            override fun onUnhandledShortcut() { calls += "unhandled" }
            override fun openQuickConnect() { calls += "quick" }
            override fun openUserProfile(): String { calls += "profile"; return "" }
            override fun openSectionAt(position: Int): String? { calls += "section $position"; return if (position < 3) "" else null }
            override fun getStringById(stringResId: Int) = ""
            override fun findView(viewId: Int): View? = null
            override fun toggleDrawer(): Boolean { calls += "drawer"; return false }
        }
        val handler = KeyboardShortcutsHandler()
        fun press(code: Int) = handler.handle(callbacks, KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, KeyEvent.META_CTRL_ON))

        assertTrue(press(KeyEvent.KEYCODE_2))
        assertFalse(press(KeyEvent.KEYCODE_9))
        assertTrue(press(KeyEvent.KEYCODE_K))
        assertTrue(press(KeyEvent.KEYCODE_D))
        assertFalse(press(KeyEvent.KEYCODE_Z))
        assertEquals(listOf("section 1", "section 8", "quick", "drawer", "unhandled"), calls)
    }
}
