/*
 * Gives Moxy a newly built InstallAuthyViewState on every getViewState call, for use as the
 * presenter's view state.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.view.InstallAuthyViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `InstallAuthyPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = InstallAuthyViewState()

}
