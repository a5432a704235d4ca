/*
 * Three fragments of the help section. The help desk screen takes the activity-scoped
 * HelpDeskNavigationModel and forwards taps on its two rows to the callbacks the host activity
 * registered there. The licenses page and the product board page each fill the plain screen layout
 * with a title and a text.
 */
package com.server.auditor.ssh.client.help

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.interfaces.TitleProvider
import com.server.auditor.ssh.client.navigation.bindPlainScreen

/**
 * Help and feedback: the feature-request board and the licenses.
 */
class HelpDeskFragment : Fragment(R.layout.help_desk), TitleProvider {

    override fun getTitleResId() = R.string.help_desk_title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The model is scoped to the activity, so it is the same instance the host registered its
        // callbacks on. Until callbacks are registered, the ?. calls make taps do nothing.
        val model = ViewModelProvider(requireActivity()).get(HelpDeskNavigationModel::class.java)
        view.findViewById<View>(R.id.help_desk_product_board).setOnClickListener {
            model.callbacks?.showProductBoardPage(getString(R.string.help_desk_product_board_address))
        }
        view.findViewById<View>(R.id.help_desk_licenses).setOnClickListener {
            model.callbacks?.showLicensesPage()
        }
    }
}

class LicensesFragment : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindPlainScreen(view, R.string.help_desk_licenses, getString(R.string.licenses_text))
    }
}

/**
 * The feature-request board at the address it is given.
 */
class ProductBoardFragment : Fragment(R.layout.main_plain_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The address comes from the productBoardAddress argument. With no arguments, the text
        // passed is null.
        bindPlainScreen(view, R.string.help_desk_product_board, arguments?.getString("productBoardAddress"))
    }
}
