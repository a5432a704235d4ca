package com.server.auditor.ssh.client.fragments.editors

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/** A host's editor or info screen: a plain screen with its title and the connection's alias. */
open class ConnectionScreen(private val titleRes: Int) : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, titleRes, arguments?.getString("connection_alias"))
    }

    fun withConnection(connection: Connection): Fragment = apply {
        arguments = bundleOf("connection_id" to connection.id, "connection_alias" to connection.alias)
    }
}
