package com.server.auditor.ssh.client.fragments.editors.group

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.bindPlainScreen

class EditGroupFragment : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, R.string.edit_group_title)
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: Long, sshConfigId: Long?) = EditGroupFragment().apply {
            arguments = bundleOf("group_id" to groupId, "ssh_config_id" to sshConfigId)
        }
    }
}
