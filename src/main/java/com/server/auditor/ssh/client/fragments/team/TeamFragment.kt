/*
 * Lists the team's members by name on the plain screen and redraws it whenever the member list
 * changes.
 */
package com.server.auditor.ssh.client.fragments.team

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/**
 * Who is in the team.
 */
class TeamFragment : Fragment(R.layout.main_plain_screen), TitleProvider {

    override fun getTitleResId() = R.string.team_title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observed with the view's lifecycle, so updates stop when the view is destroyed; each
        // update replaces the text with one name per line.
        AppContext.instance.teamInteractor.getTeamMembers().observe(viewLifecycleOwner) { members ->
            bindPlainScreen(view, R.string.team_title, members.joinToString("\n") { it.name })
        }
    }
}
