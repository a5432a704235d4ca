/*
 * Gives Moxy a new PassphraseViewState as the view state for the passphrase explanation presenter
 * that this provider is named after.
 */
package com.server.auditor.ssh.client.presenters.sso

import com.server.auditor.ssh.client.contracts.auth.PassphraseViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

open class `PassphraseExplanationPresenter$$ViewStateProvider`: ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = PassphraseViewState()

}
