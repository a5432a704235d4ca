/*
 * Lets a ViewModelProvider build the confirm-access model with its application and in-app message.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.navigation.InAppMessage

class ConfirmAccessViewModelFactory(
    private val application: Application,
    private val inAppMessage: InAppMessage
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored: any request gets a new ConfirmAccessPopUpViewModel, cast unchecked to
     * the requested type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ConfirmAccessPopUpViewModel(application, inAppMessage) as T
}
