/*
 * Drives InstallAuthyView: every handler launches in presenterScope and forwards one command to
 * the view, and the approve button passes on the token given at construction. On first attach the
 * shown mark is stored in AppPreferences before the view is initialised.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.InstallAuthyView
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

@InjectViewState
class InstallAuthyPresenter(private val token: String): MvpPresenter<InstallAuthyView>() {

    private val appPreferences = AppPreferences.getInstance()

    fun onApproveButtonClicked() {
        presenterScope.launch {
            viewState.proceedWithToken(token)
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    fun onInstructionsLinkClicked() {
        presenterScope.launch {
            viewState.openInstructions()
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            appPreferences.markInstallAuthyShown()
            viewState.initView()
        }
    }

}
