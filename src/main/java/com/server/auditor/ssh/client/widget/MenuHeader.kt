/*
 * Builds the drawer's header views from one layout. MenuHeader inflates nav_menu_header into
 * itself, sets the title, and each setter looks up its child by ID. The no-account, premium and
 * team variants differ by title, and the team variant also reveals its team rows. TeamMenuHeader
 * first stores the members and storage text, and shows them only when refresh runs.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.server.auditor.ssh.client.R

/**
 * A drawer header: a title, the notification bell, the account's name and the header text.
 */
open class MenuHeader(context: Context, titleRes: Int) : LinearLayout(context) {

    /**
     * This is the top padding set by the inflated layout. It is kept so that insets are added to
     * it rather than to a value that already includes an inset.
     */
    private val paddingTopBase: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.nav_menu_header, this, true)
        findViewById<TextView>(R.id.menu_header_title).setText(titleRes)
        paddingTopBase = paddingTop
    }

    fun setTopInset(top: Int) {
        // Repeated calls replace the inset rather than stack it: a base of 16 and an inset of 24
        // give 40 every time.
        setPadding(paddingLeft, paddingTopBase + top, paddingRight, paddingBottom)
    }

    fun setOnBellClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.menu_header_bell).setOnClickListener(listener)
    }

    fun showAccountInfo() {
        findViewById<View>(R.id.menu_header_account_info).visibility = View.VISIBLE
    }

    fun hideAccountInfo() {
        findViewById<View>(R.id.menu_header_account_info).visibility = View.GONE
    }

    fun setHeaderText(text: String) {
        findViewById<TextView>(R.id.menu_header_text).text = text
    }

    fun setUsername(username: String) {
        findViewById<TextView>(R.id.menu_header_username).text = username
    }
}

class NoAccountMenuHeader(context: Context) : MenuHeader(context, R.string.menu_header_no_account)

class PremiumMenuHeader(context: Context) : MenuHeader(context, R.string.menu_header_premium)

/**
 * The team header also shows who of the team is online and the team's storage data.
 */
class TeamMenuHeader(context: Context) : MenuHeader(context, R.string.menu_header_team) {

    private var members: List<TeamOnlineWidget.Member> = emptyList()
    private var storageData = ""

    /**
     * This runs after MenuHeader's init, so the layout is already inflated and these views exist.
     */
    init {
        findViewById<View>(R.id.menu_header_team_online).visibility = View.VISIBLE
        findViewById<View>(R.id.menu_header_who_is_in_team).visibility = View.VISIBLE
    }

    fun setOnTeamClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.menu_header_who_is_in_team).setOnClickListener(listener)
    }

    fun setTeamMembers(members: List<TeamOnlineWidget.Member>) {
        this.members = members
    }

    fun setStorageData(data: String) {
        storageData = data
    }

    /**
     * This must follow setTeamMembers and setStorageData for their values to appear. The storage
     * line stays hidden while its text is empty, which is the case until setStorageData receives
     * text.
     */
    fun refresh() {
        findViewById<TeamOnlineWidget>(R.id.menu_header_team_online).setMembers(members)
        val storage = findViewById<TextView>(R.id.menu_header_storage_data)
        storage.text = storageData
        storage.visibility = if (storageData.isEmpty()) View.GONE else View.VISIBLE
    }
}
