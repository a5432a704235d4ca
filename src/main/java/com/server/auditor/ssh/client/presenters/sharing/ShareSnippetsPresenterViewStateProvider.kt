/*
 * Gives Moxy a new ShareSnippetsViewState as the view state behind the viewState calls of
 * ShareSnippetsPresenter.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.view.sharing.ShareSnippetsViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `ShareSnippetsPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = ShareSnippetsViewState()
}
