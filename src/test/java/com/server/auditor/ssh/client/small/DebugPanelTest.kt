package com.server.auditor.ssh.client.small

import android.widget.CheckBox
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.debug.DebugPanelActivity
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugPanelTest {

    private val prefs get() = AppSettings.getInstance().insensitiveKeyValueRepository

    @Test
    fun panelShowsAndFlipsEachFlag() {
        prefs.edit().putBoolean("was_data_shared", true).putBoolean("was_add_to_snippets_hint_presented", true).apply()
        AppSettings.getInstance().setLoggedEnterpriseSso(true)
        val activity = Robolectric.buildActivity(DebugPanelActivity::class.java).setup().get()
        waitUntil { activity.findViewById<CheckBox>(R.id.was_logged_enterprise_sso_checkbox).isChecked }
        val wasShared = activity.findViewById<CheckBox>(R.id.was_shared_checkbox)
        assertTrue(wasShared.isChecked)

        activity.findViewById<CheckBox>(R.id.was_logged_enterprise_sso_checkbox).performClick()
        waitUntil { !AppSettings.getInstance().isLoggedEnterpriseSso }

        activity.findViewById<android.view.View>(R.id.remove_was_shared_flag_button).performClick()
        waitUntil { !wasShared.isChecked }
        assertFalse(prefs.contains("was_data_shared"))
        wasShared.performClick()
        waitUntil { prefs.getBoolean("was_data_shared", false) }

        activity.findViewById<android.view.View>(R.id.remember_last_review_date_button).performClick()
        waitUntil { prefs.getLong("last_review_date", 0L) > 0L }
        activity.findViewById<android.view.View>(R.id.reset_last_review_date_button).performClick()
        waitUntil { prefs.getLong("last_review_date", -1L) == 0L }

        activity.findViewById<android.view.View>(R.id.reset_add_to_snippets_presented_button).performClick()
        waitUntil { !prefs.contains("was_add_to_snippets_hint_presented") }

        activity.findViewById<android.view.View>(R.id.clear_debug_state_button).performClick()
        waitUntil { !prefs.contains("was_data_shared") && !prefs.contains("last_review_date") }
    }

    @Test
    fun unshareEverythingTakesItemsOutOfTheTeamAndSyncsThem() {
        val snippets = AppServices.getInstance().snippetDBAdapter
        val id = snippets.insertItem(SnippetDBModel("shared script", "uptime", false).apply { isShared = true })
        val activity = Robolectric.buildActivity(DebugPanelActivity::class.java).setup().get()

        activity.findViewById<android.view.View>(R.id.unshare_everything_button).performClick()

        waitUntil {
            SyncServer.getInstance().getItems("snippet")
                .any { it.getAsLong("_id") == id && it.getAsInteger("is_shared") == 0 }
        }
        assertFalse(snippets.getItemByLocalId(id).isShared)
    }
}
