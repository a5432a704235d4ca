/*
 * Keeps a sign-up's email, provider token, sourceType and source untouched while the explanation
 * shows. It passes all four on to the sign-up screen when the user continues.
 */
package com.server.auditor.ssh.client.presenters.sso

import com.server.auditor.ssh.client.contracts.auth.PassphraseView
import moxy.MvpPresenter

/** The passphrase explanation of a single-sign-on sign-up; it hands the sign-up's values on. */
class PassphraseExplanationPresenter(
    private val email: String,
    private val firebaseToken: String,
    private val sourceType: Int,
    private val source: Int
) : MvpPresenter<PassphraseView>() {

    /**
     * Moxy calls this once per presenter, so the startup message is not shown again when a view
     * attaches later.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.showStartupMessage()
    }

    fun onContinueClicked() = viewState.navigateToSignUpScreen(email, firebaseToken, sourceType, source)

    fun onLearnMoreClicked() = viewState.openPassphraseExplanationLink()

    fun onBackPressed() = viewState.navigateUp()
}
