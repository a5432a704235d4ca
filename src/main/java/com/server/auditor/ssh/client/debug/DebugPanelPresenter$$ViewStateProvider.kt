/*
 * Gives Moxy a new DebugPanelViewState each time it asks for the debug panel's view state.
 */
package com.server.auditor.ssh.client.debug

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `DebugPanelPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DebugPanelViewState()
}
