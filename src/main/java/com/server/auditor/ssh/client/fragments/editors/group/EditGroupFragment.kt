/*
 * Edits a group's title using the host editor layout. The group is read by its local id from the
 * arguments and the address field is hidden. Save writes the new title with a changed status,
 * starts a full sync and pops the screen.
 */
package com.server.auditor.ssh.client.fragments.editors.group

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.SyncableModel

/** A group's editor: its title in a field; Save stores it, hands it to sync and closes the editor. */
class EditGroupFragment : Fragment(R.layout.connection_editor) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val groups = AppServices.getInstance().groupDBAdapter
        // With no group for that id, the view stays unbound and Save has no listener.
        val group = groups.getItemByLocalId(requireArguments().getLong("group_id")) ?: return
        view.findViewById<TextView>(R.id.plain_screen_title).setText(R.string.edit_group_title)
        view.findViewById<View>(R.id.editor_address).visibility = View.GONE
        val title = view.findViewById<EditText>(R.id.editor_alias)
        // The title is filled only on first creation, so a recreated screen keeps what the user
        // typed.
        if (savedInstanceState == null) title.setText(group.title)
        view.findViewById<View>(R.id.editor_save_button).setOnClickListener {
            group.setTitle(title.text.toString())
            group.setStatus(SyncableModel.STATUS_CHANGED)
            groups.updateItem(group)
            AppServices.getInstance().syncServiceHelper.startFullSync()
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: Long, sshConfigId: Long?) = EditGroupFragment().apply {
            arguments = bundleOf("group_id" to groupId, "ssh_config_id" to sshConfigId)
        }
    }
}
