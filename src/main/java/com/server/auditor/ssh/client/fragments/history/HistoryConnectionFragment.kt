/*
 * Shows one history entry from its arguments and reports the edit tap back through a
 * ResultReceiver handed in by newInstance. The alias, the long form of the URI's address and the
 * receiver all travel in the arguments, so the screen can be rebuilt from them.
 */
package com.server.auditor.ssh.client.fragments.history

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.utils.UriUtils

/**
 * One history entry: its title and address. The edit button reports through the result receiver,
 * and the receiver's owner opens the host editor.
 */
class HistoryConnectionFragment : Fragment(R.layout.history_connection_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val address = args.getString(ARG_ADDRESS)
        // Like the history list: the alias, or the address when there is none.
        view.findViewById<TextView>(R.id.history_connection_title).text =
            args.getString(ARG_ALIAS).takeUnless { it.isNullOrEmpty() } ?: address
        view.findViewById<TextView>(R.id.history_connection_address).text = address
        view.findViewById<View>(R.id.history_connection_edit).setOnClickListener {
            // Sends RESULT_OK with no data; if the arguments hold no receiver, the tap does
            // nothing.
            args.getParcelable<ResultReceiver>(ARG_RECEIVER)?.send(Activity.RESULT_OK, null)
        }
    }

    companion object {
        private const val ARG_ALIAS = "used_host_alias"
        private const val ARG_ADDRESS = "used_host_address"
        private const val ARG_RECEIVER = "result_receiver"

        /**
         * A ResultReceiver is Parcelable, which lets it travel in the arguments bundle.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment =
            HistoryConnectionFragment().apply {
                arguments = bundleOf(
                    ARG_ALIAS to usedHost.alias,
                    ARG_ADDRESS to (usedHost.uri?.let { UriUtils.toLongAddress(it) } ?: ""),
                    ARG_RECEIVER to resultReceiver
                )
            }
    }
}
