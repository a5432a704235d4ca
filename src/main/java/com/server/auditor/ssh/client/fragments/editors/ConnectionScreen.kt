/*
 * Shows and edits a connection. withConnection copies the connection's id, alias, address, type
 * and a stored-host flag into the arguments. The info screen joins those texts into one body. The
 * editor fills its fields from the same arguments; on Save it updates or inserts a host row,
 * starts a full sync and leaves.
 */
package com.server.auditor.ssh.client.fragments.editors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/** A host's info screen: its title over the connection's alias, host and type. */
open class ConnectionScreen(protected val titleRes: Int) : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments() throws unless withConnection or another caller has set the arguments.
        val arguments = requireArguments()
        // Missing and empty values are dropped before joining: alias "web", no address and type
        // "ssh" give "web" and "ssh" on two lines.
        bindPlainScreen(view, titleRes, listOf(ALIAS, ADDRESS, TYPE)
            .mapNotNull { arguments.getString(it) }.filter { it.isNotEmpty() }.joinToString("\n"))
    }

    /**
     * apply returns this fragment, so newInstance can create and fill it in one expression.
     */
    fun withConnection(connection: Connection): Fragment = apply {
        // A history entry's address is the host part of its URI, and null when the entry has no
        // URI.
        val address = when (connection) {
            is Host -> connection.host
            is UsedHost -> connection.uri?.host
            else -> null
        }
        // The stored-host flag is true only for a Host with a positive id. For a history entry or
        // an unsaved host, the editor inserts a new row instead.
        arguments = bundleOf("connection_id" to connection.id, ALIAS to connection.alias, ADDRESS to address,
            TYPE to connection.type.name, STORED_HOST to (connection is Host && connection.id > 0))
    }

    companion object {
        const val ALIAS = "connection_alias"
        const val ADDRESS = "connection_address"
        const val TYPE = "connection_type"
        const val STORED_HOST = "connection_stored_host"
    }
}

/**
 * A host's editor: the alias and address in fields. Save writes them to the stored host (a
 * connection that is no stored host, such as a history entry, is stored as a new one), hands it to
 * sync and closes the editor.
 */
open class ConnectionEditor(titleRes: Int) : ConnectionScreen(titleRes) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.connection_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        // This override replaces the base one, so the editor sets its own title instead of the
        // plain screen's joined text.
        view.findViewById<TextView>(R.id.plain_screen_title).setText(titleRes)
        val alias = view.findViewById<EditText>(R.id.editor_alias)
        val address = view.findViewById<EditText>(R.id.editor_address)
        // Fields are filled only on first creation; after recreation the EditTexts keep what the
        // user typed.
        if (savedInstanceState == null) {
            alias.setText(arguments.getString(ALIAS))
            address.setText(arguments.getString(ADDRESS))
        }
        view.findViewById<View>(R.id.editor_save_button).setOnClickListener {
            val hosts = AppServices.getInstance().hostsDBAdapter
            // Reads the row by its local id only for a stored host; null leads to a new model on
            // the next line.
            val stored = if (arguments.getBoolean(STORED_HOST)) hosts.getRowByLocalId(arguments.getLong("connection_id")) else null
            // A new model starts with only the type from the arguments and then gets the typed
            // alias and address.
            val model = stored ?: HostDBModel(null, null, arguments.getString(TYPE))
            model.setAlias(alias.text.toString())
            model.setAddress(address.text.toString())
            // Marks the row as changed before it is written, ahead of the full sync that is
            // started next.
            model.setStatus(SyncableModel.STATUS_CHANGED)
            if (stored != null) hosts.updateItem(model) else hosts.insertItem(model)
            AppServices.getInstance().syncServiceHelper.startFullSync()
            // Popping the back stack closes the editor once the row has been written.
            parentFragmentManager.popBackStack()
        }
    }
}
