/*
 * Gives Moxy a new SharePackagesViewState as the view state behind the viewState calls of
 * SharePackagesPresenter.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.view.sharing.SharePackagesViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SharePackagesPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = SharePackagesViewState()
}
