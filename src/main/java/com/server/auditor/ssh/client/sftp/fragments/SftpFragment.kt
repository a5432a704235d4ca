/*
 * Shows the SFTP section on the shared plain screen under its title; callers assign hosts and
 * hostItemHandler directly, and these start as an empty list and null.
 */
package com.server.auditor.ssh.client.sftp.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemHandler
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/**
 * The SFTP section. It has no folder open, so Back and DEL have nothing to go up from.
 */
class SftpFragment : Fragment(R.layout.main_plain_screen), TitleProvider {

    /** The hosts to browse over SFTP, and the handler for their taps. */
    var hosts = ArrayList<Host>()
    var hostItemHandler: HostItemHandler? = null

    override fun getTitleResId() = R.string.sftp_title

    /**
     * Only the title is bound, and nothing depends on savedInstanceState, so recreation rebuilds
     * the same screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, titleResId)
    }

    /** True when the section has nothing left to go back from, so the activity handles Back. */
    fun handleBackPressed(): Boolean = true

    /**
     * Has no body, so a DEL press leaves the screen exactly as it is.
     */
    fun onBackspacePressed() {
    }
}
