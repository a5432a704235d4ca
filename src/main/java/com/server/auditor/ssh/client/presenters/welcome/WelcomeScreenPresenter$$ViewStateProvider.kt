/*
 * Gives Moxy a new OnboardingViewState as the view state for the welcome screen presenter that
 * this provider is named after.
 */
package com.server.auditor.ssh.client.presenters.welcome

import com.server.auditor.ssh.client.onboarding2.OnboardingViewState
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `WelcomeScreenPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = OnboardingViewState()
}
