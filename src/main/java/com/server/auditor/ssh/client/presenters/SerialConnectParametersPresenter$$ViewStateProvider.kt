/*
 * Moxy calls getViewState to obtain a view state for this presenter, and a new
 * SerialConnectParametersViewState is built on each call.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.views.serial.SerialConnectParametersViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SerialConnectParametersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SerialConnectParametersViewState()
    }
}
