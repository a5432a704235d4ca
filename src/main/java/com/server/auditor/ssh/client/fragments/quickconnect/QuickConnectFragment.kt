/*
 * Turns the typed text into an ssh Connection by letting Uri parse it as a link, starts a terminal
 * session on it at once, and then tells the optional listener. The only check is that the text is
 * not blank. Parts that Uri cannot find come through as empty strings or, for the port, as Uri's
 * missing-port value.
 */
package com.server.auditor.ssh.client.fragments.quickconnect

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.deeplink.ConnectionData
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType

/** Connects to an address typed as a link gives it (user@host:port) over ssh; nothing is stored. */
class QuickConnectFragment : Fragment(R.layout.quick_connect_fragment) {

    interface Listener {
        fun onConnected(connection: Connection)
        fun onConnectionError(requestCode: Int, connection: Connection)
    }

    /**
     * Set by the host. When it is null the session still starts and only the callback is skipped.
     */
    var listener: Listener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val address = view.findViewById<EditText>(R.id.quick_connect_address)
        view.findViewById<View>(R.id.quick_connect_button).setOnClickListener {
            val text = address.text.toString().trim()
            // Blank or spaces-only input marks the field with an error and stops here.
            if (text.isEmpty()) {
                address.error = getString(R.string.required_field)
                return@setOnClickListener
            }
            // The scheme prefix makes Uri read the text as an authority. For example,
            // "admin@server:2222" gives user "admin", host "server" and port 2222. Without
            // ":port", the port comes back as -1.
            val uri = Uri.parse("${ConnectionType.ssh.name}://$text")
            val host = ConnectionData().apply {
                setScheme(ConnectionType.ssh.name)
                // A missing user or host becomes an empty string rather than null.
                setUsername(uri.userInfo ?: "")
                setHost(uri.host ?: "")
                setPort(uri.port)
            }.toHost()
            TerminalConnectionManager.startTerminalSession(requireActivity(), host)
            listener?.onConnected(host)
        }
    }
}
