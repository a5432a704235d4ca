/*
 * Supplies LoginPresenter's view state: each call returns a new AuthFlowViewState, which holds the
 * AuthFlowView commands.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.AuthFlowViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `LoginPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = AuthFlowViewState()

}
