package com.server.auditor.ssh.client.fragments.quickconnect

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.navigation.bindPlainScreen

class QuickConnectFragment : Fragment(R.layout.main_plain_screen) {

    interface Listener {
        fun onConnected(connection: Connection)
        fun onConnectionError(requestCode: Int, connection: Connection)
    }

    var listener: Listener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, R.string.quick_connect_title)
    }
}
