/*
 * Shows the settings section on the shared plain screen layout, which the Fragment constructor
 * inflates, so onViewCreated only fills in the title and one action.
 */
package com.server.auditor.ssh.client.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.debug.DebugPanelActivity
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.navigation.bindPlainScreen
import com.server.auditor.ssh.client.navigation.bindPlainScreenAction

class SettingsFragment : Fragment(R.layout.main_plain_screen), TitleProvider {

    override fun getTitleResId() = R.string.settings_title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, titleResId)
        // The action is labelled with the debug panel title, and a tap opens DebugPanelActivity as
        // a new activity from this fragment's context.
        bindPlainScreenAction(view, R.string.debug_panel_title) {
            startActivity(Intent(requireContext(), DebugPanelActivity::class.java))
        }
    }
}
