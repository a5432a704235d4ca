/*
 * Gives Moxy a new TrialExpiredViewState as the view state for the PreviewProTrialExpiredPresenter
 * that this provider is named after.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import com.server.auditor.ssh.client.view.TrialExpiredViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PreviewProTrialExpiredPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = TrialExpiredViewState()
}
