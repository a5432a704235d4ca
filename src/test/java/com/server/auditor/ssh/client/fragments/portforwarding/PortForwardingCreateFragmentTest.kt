/*
 * Runs the port-forwarding screens inside the launcher. It creates, edits, validates,
 * deduplicates, connects and deletes rules, then checks the stored rules, the stub sync server,
 * toasts and field errors. The activity starts once per test and is reused by every later
 * `openRulesList`. The helpers click through the same views a user would: the host picker list,
 * the rule-type popup and the toolbar save item. Every step idles the main looper so text
 * watchers, validation and fragment transactions finish before the next assertion.
 */
package com.server.auditor.ssh.client.fragments.portforwarding

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.DbOpenHelper
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PortForwardingCreateFragmentTest : LauncherTest() {

    private lateinit var activity: SshNavigationDrawerActivity
    /**
     * A getter, so every read queries the adapter again and sees rules saved since the last read.
     */
    private val storedRules get() = AppServices.getInstance().pfRulesDBAdapter.itemListWhichNotDeleted

    /** The launcher's rules section (the app started once per test). */
    private fun openRulesList() {
        // `isInitialized` guards the lateinit field, so only the first call starts the app; later
        // calls just select the rules section again.
        if (!::activity.isInitialized) activity = start()
        activity.select(R.id.pf_rules_nav_item)
    }

    private fun openNewRule() {
        openRulesList()
        view<View>(R.id.pf_new_rule_button).performClick()
        idle()
    }

    private fun shown() = activity.content
    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Idles after setting text so listeners that react to the change, such as the save-icon check,
     * run before the next step.
     */
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text).also { idle() }
    /**
     * Null when the field shows no error, which lets a test assert that an error was cleared.
     */
    private fun error(id: Int) = view<EditText>(id).error?.toString()
    private fun string(id: Int) = activity.getString(id)

    /**
     * The picker's first child opens the host list. `first` throws if no row equals the alias, so
     * a missing host fails the test at once.
     */
    private fun pickHost(alias: String) {
        view<ViewGroup>(R.id.host_picker_root).getChildAt(0).performClick()
        idle()
        val list = view<ListView>(R.id.host_picker_list)
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it) == alias })
        idle()
    }

    /**
     * The rule type is chosen from the app's latest popup window. Its content is either the
     * ListView itself or a container whose first child is the list, so both shapes are handled.
     */
    private fun pickRuleType(title: String) {
        view<View>(R.id.rule_type_layout).performClick()
        idle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = popup.contentView as? ListView ?: (popup.contentView as ViewGroup).getChildAt(0) as ListView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idle()
    }

    /**
     * Saves through the activity's options-menu item, the same path as the toolbar button.
     */
    private fun save() {
        shadowOf(activity).clickMenuItem(R.id.editor_save)
        idle()
    }

    /**
     * Rebuilds the options menu first, so the alpha read back reflects the current field values
     * rather than the last time the menu was prepared.
     */
    private fun saveIconAlpha(): Int {
        activity.invalidateOptionsMenu()
        idle()
        return view<Toolbar>(R.id.toolbar).menu.findItem(R.id.editor_save).icon!!.alpha
    }

    @Test
    fun localRemoteAndDynamicRulesAreStoredSyncedAndTheEditorCloses() {
        val hostId = storeHost("web")
        // Each entry is: rule type, local port, destination host, destination port and bound
        // address.
        val rules = listOf(
            arrayOf("Local Rule", "8080", "db.internal", "5432", "0.0.0.0"),
            arrayOf("Remote Rule", "9090", "localhost", "3000", ""),
            arrayOf("Dynamic Rule", "1080", "", "", "*"))
        for ((ruleType, localPort, destination, destinationPort, bound) in rules) {
            openNewRule()
            assertEquals(string(R.string.create_new_rule), activity.getString((shown() as PortForwardingCreateFragment).titleResId))
            pickHost("web")
            pickRuleType(ruleType)
            type(R.id.editForLPort, localPort)
            // Dynamic rules have no destination, so those two fields are left untouched.
            if (ruleType != "Dynamic Rule") {
                type(R.id.editForHost, destination)
                type(R.id.editForRPort, destinationPort)
            }
            type(R.id.editForBoundAddress, bound)
            type(R.id.editForLabel, "$ruleType label")
            save()
            assertTrue(shown() is PortForwardingRulesFragment)
        }

        // Filtered to this test's host so that any other stored rules do not change the counts or
        // order.
        val stored = storedRules.filter { it.hostId.toLong() == hostId }
        assertEquals(listOf("Local Rule", "Remote Rule", "Dynamic Rule"), stored.map { it.type })
        assertEquals(listOf(8080, 9090, 1080), stored.map { it.localPort })
        assertEquals(listOf("db.internal", "localhost", "127.0.0.1"), stored.map { it.host })
        assertEquals(listOf(5432, 3000, 0), stored.map { it.remotePort })
        assertEquals(listOf("0.0.0.0", "127.0.0.1", "*"), stored.map { it.boundAddress })
        val synced = SyncServer.getInstance().getItems(DbOpenHelper.PF_RULE).map { it.getAsString("label") }
        assertTrue(synced.containsAll(listOf("Local Rule label", "Remote Rule label", "Dynamic Rule label")))
    }

    @Test
    fun editingAStoredRuleDisconnectsItsRunningTunnelFirst() {
        val hostId = storeHost("db")
        // The rule is stored through the API adapter, whose returned id doubles as the tunnel
        // session id. A second session at id + 100 belongs to nothing edited here.
        val rule = RuleDBModel().apply {
            type = "Local Rule"; setHostId(hostId.toInt()); localPort = 15432; host = "pg.internal"; remotePort = 5432
            boundAddress = "127.0.0.1"; label = "postgres"
        }
        val ruleId = AppServices.getInstance().ruleApiAdapter.postItem(rule)
        SessionManager.getInstance().addPFSession(ruleId.toInt())
        SessionManager.getInstance().addPFSession(ruleId.toInt() + 100)

        openRulesList()
        val rows = view<ListView>(R.id.pf_rules_list)
        // Tapping the row whose text contains the label opens the editor in edit mode, pre-filled
        // with the stored values.
        shadowOf(rows).performItemClick((0 until rows.adapter.count).first { "postgres" in rows.adapter.getItem(it).toString() })
        idle()
        assertEquals(string(R.string.edit_pf_rule), activity.getString((shown() as PortForwardingCreateFragment).titleResId))
        assertEquals("15432", view<EditText>(R.id.editForLPort).text.toString())
        assertEquals("pg.internal", view<EditText>(R.id.editForHost).text.toString())

        type(R.id.editForLPort, "25432")
        save()

        assertTrue(shown() is PortForwardingRulesFragment)
        val sessions = SessionManager.getInstance().pfSessionsIds
        // Saving the edit ends only the edited rule's session; the unrelated session at id + 100
        // survives.
        assertTrue(ruleId.toInt() !in sessions && ruleId.toInt() + 100 in sessions)
        val edited = AppServices.getInstance().pfRulesDBAdapter.getItemByLocalId(ruleId)
        assertEquals(25432, edited.localPort)
        assertEquals("pg.internal", edited.host)
        val list = view<ListView>(R.id.pf_rules_list)
        // `single` also proves the edit replaced the rule rather than adding a second "postgres"
        // row.
        val row = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }.single { "postgres" in it }
        assertTrue(row, "25432" in row)
    }

    @Test
    fun badInputIsRefusedWithItsMessage() {
        storeHost("bad")
        openNewRule()
        type(R.id.editForLPort, "8080")
        type(R.id.editForHost, "example.org")
        type(R.id.editForRPort, "80")
        // With no host picked, save is refused with a toast before the fields are checked.
        save()
        assertEquals(string(R.string.toast_incorrect_chosen_host), ShadowToast.getTextOfLatestToast())

        pickHost("bad")
        // 65536 is one past the highest port and is refused on the field. 65535 passes, but the
        // now-empty destination is flagged as required, the editor stays open and nothing is
        // stored.
        type(R.id.editForLPort, "65536")
        save()
        assertEquals(string(R.string.error_incorrect_port), error(R.id.editForLPort))

        type(R.id.editForLPort, "65535")
        type(R.id.editForHost, "")
        save()
        assertNull(error(R.id.editForLPort))
        assertEquals(string(R.string.required_field), error(R.id.editForHost))
        assertTrue(shown() is PortForwardingCreateFragment)
        assertTrue(storedRules.none { it.localPort == 65535 || it.localPort == 65536 })
    }

    @Test
    fun theSaveIconFollowsTheDestinationCheck() {
        storeHost("icon")
        openNewRule()
        pickHost("icon")
        type(R.id.editForLPort, "2222")
        type(R.id.editForRPort, "22")
        // The save icon is half-transparent until a destination is filled. A dynamic rule needs
        // none, so it stays fully opaque with the destination emptied.
        assertEquals(activity.resources.getInteger(R.integer.save_item_alpha_50), saveIconAlpha())
        type(R.id.editForHost, "example.org")
        assertEquals(activity.resources.getInteger(R.integer.save_item_alpha_100), saveIconAlpha())
        pickRuleType("Dynamic Rule")
        type(R.id.editForHost, "")
        assertEquals(activity.resources.getInteger(R.integer.save_item_alpha_100), saveIconAlpha())
    }

    @Test
    fun theSameRuleTwiceIsRefusedAsExisting() {
        val hostId = storeHost("twice")
        // The second identical rule is refused with the "already existed" toast, the editor stays
        // open and only one rule is stored for the host.
        repeat(2) {
            openNewRule()
            pickHost("twice")
            type(R.id.editForLPort, "4000")
            type(R.id.editForHost, "10.1.1.1")
            type(R.id.editForRPort, "4000")
            save()
        }
        assertEquals(string(R.string.toast_this_rule_has_already_existed), ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is PortForwardingCreateFragment)
        assertEquals(1, storedRules.count { it.hostId.toLong() == hostId })

        // The refused rule is still a new one: corrected, it is stored.
        type(R.id.editForLPort, "4001")
        save()
        assertTrue(shown() is PortForwardingRulesFragment)
        assertEquals(listOf(4000, 4001), storedRules.filter { it.hostId.toLong() == hostId }.map { it.localPort })
    }

    /**
     * Calls the list's long-click listener directly with a freshly built row view, then fires the
     * resulting popup menu's click listener for the chosen item.
     */
    private fun ruleAction(label: String, itemId: Int) {
        val list = view<ListView>(R.id.pf_rules_list)
        val position = (0 until list.adapter.count).first { label in list.adapter.getItem(it).toString() }
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(position, null, list), position, 0)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(itemId))
        idle()
    }

    @Test
    fun rulesAreConnectedAndDeletedFromTheListWithTheirMessages() {
        val hostId = storeHost("tunnels").toInt()
        // Two local rules: postgres 15432 to 5432 and redis 16379 to 6379, labelled by name.
        val ids = listOf("postgres" to 15432, "redis" to 16379).map { (name, port) ->
            AppServices.getInstance().ruleApiAdapter.postItem(RuleDBModel().apply {
                type = "Local Rule"; setHostId(hostId); localPort = port; host = "$name.internal"; remotePort = port - 10000
                boundAddress = "127.0.0.1"; label = name
            })
        }
        openRulesList()
        ruleAction("postgres", R.id.rule_connect)
        assertEquals("postgres connected", ShadowToast.getTextOfLatestToast())
        ruleAction("redis", R.id.rule_connect)
        // Session ids appear in the order the rules were connected, and the rules item in the
        // navigation shows the count of 2.
        assertEquals(ids.map { it.toInt() }, SessionManager.getInstance().pfSessionsIds)
        assertEquals("2", (activity.menuItem(R.id.pf_rules_nav_item).actionView as TextView).text.toString())

        // Deleting removes the rule from the database, from the list and from the sync server, and
        // the counter drops to 1.
        ruleAction("postgres", R.id.rule_delete)
        assertEquals("postgres deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("redis"), storedRules.filter { it.hostId == hostId }.map { it.label })
        assertEquals(1, view<ListView>(R.id.pf_rules_list).adapter.count)
        assertEquals("1", (activity.menuItem(R.id.pf_rules_nav_item).actionView as TextView).text.toString())
        assertTrue(SyncServer.getInstance().getItems(DbOpenHelper.PF_RULE).none { it.getAsString("label") == "postgres" })
    }
}
