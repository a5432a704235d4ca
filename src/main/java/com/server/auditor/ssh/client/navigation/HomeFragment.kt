/*
 * Shows the home title and the current notification message on the plain screen layout, and binds
 * both again each time the shared notifications LiveData emits.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.interfaces.TitleProvider

/**
 * The home screen the header's bell opens: the latest notification.
 */
class HomeFragment : Fragment(R.layout.main_plain_screen), TitleProvider {

    override fun getTitleResId() = R.string.home_title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view registers again and gets the latest state at once.
        AppContext.instance.notificationsInteractor.getNotifications().observe(viewLifecycleOwner) {
            bindPlainScreen(view, titleResId, it.message)
        }
    }
}
