/*
 * Shows a line naming the online team members, or a nobody-online message when no member is
 * online.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R

/**
 * Names the team members who are online.
 */
class TeamOnlineWidget(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    data class Member(val name: String, val isOnline: Boolean, val avatar: Uri?, val id: Long)

    fun setMembers(members: List<Member>) {
        /**
         * Names are joined with ", ". For example, ann online, bob offline and cy online give
         * "ann, cy", and a list with no online members gives an empty string.
         */
        val online = members.filter { it.isOnline }.joinToString { it.name }
        text = if (online.isEmpty()) context.getString(R.string.menu_header_team_nobody_online)
        else context.getString(R.string.menu_header_team_online, online)
    }
}
