/*
 * Pairs an editor and an info screen for remote hosts. Both reuse the shared connection screens
 * with a fixed title, and each newInstance fills its arguments from the connection through
 * withConnection.
 */
package com.server.auditor.ssh.client.fragments.editors.remote

import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.editors.ConnectionEditor
import com.server.auditor.ssh.client.fragments.editors.ConnectionScreen
import com.server.auditor.ssh.client.models.connections.Connection

class EditRemoteHostFragment : ConnectionEditor(R.string.edit_host_title) {

    companion object {
        @JvmStatic
        fun newInstance(connection: Connection): Fragment = EditRemoteHostFragment().withConnection(connection)
    }
}

class RemoteHostInfoFragment : ConnectionScreen(R.string.host_info_title) {

    companion object {
        @JvmStatic
        fun newInstance(connection: Connection): Fragment = RemoteHostInfoFragment().withConnection(connection)
    }
}
