/*
 * Supplies a new QuickImportDesktopPromoScreenViewState on each call. It is open, so it can be
 * subclassed, and it holds the promo screen presenter's view commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.view.quickimport.QuickImportDesktopPromoScreenViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `QuickImportDesktopPromoScreenPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = QuickImportDesktopPromoScreenViewState()
}
