/*
 * Supplies the AuthViewState through which MasterPasswordPresenter's view calls reach its
 * AuthView.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.view.AuthViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `MasterPasswordPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = AuthViewState()

}
