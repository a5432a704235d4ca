package com.server.auditor.ssh.client.fragments.editors.local

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.navigation.bindPlainScreen

private fun connectionArgs(connection: Connection) =
    bundleOf("connection_id" to connection.id, "connection_alias" to connection.alias)

class EditLocalHostFragment : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, R.string.edit_host_title, arguments?.getString("connection_alias"))
    }

    companion object {
        @JvmStatic
        fun newInstance(connection: Connection): Fragment =
            EditLocalHostFragment().apply { arguments = connectionArgs(connection) }
    }
}

class LocalHostInfoFragment : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, R.string.host_info_title, arguments?.getString("connection_alias"))
    }

    companion object {
        @JvmStatic
        fun newInstance(connection: Connection): Fragment =
            LocalHostInfoFragment().apply { arguments = connectionArgs(connection) }
    }
}
