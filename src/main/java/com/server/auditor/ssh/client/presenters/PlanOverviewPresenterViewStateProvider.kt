/*
 * Supplies PlanOverviewPresenter's view state: each call builds a new PlanOverviewViewState to
 * hold its view commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.views.PlanOverviewViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `PlanOverviewPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = PlanOverviewViewState()
}
