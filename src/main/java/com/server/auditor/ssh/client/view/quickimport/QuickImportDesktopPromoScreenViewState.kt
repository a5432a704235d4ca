/*
 * Implements the promo-screen view by forwarding each call to the attached view through
 * CommandViewState's single or once helpers, keyed by the method's own name. Methods marked
 * @AddToEndSingle in the interface go through single, and the @OneExecution ones go through once.
 */
package com.server.auditor.ssh.client.view.quickimport

import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter.EmailLinkState
import com.server.auditor.ssh.client.view.CommandViewState
import com.server.auditor.ssh.client.widget.ProgressButton

private typealias View = QuickImportDesktopPromoScreenView

/**
 * Kotlin requires an override here for every interface method, so a new command does not compile
 * until it is forwarded here too.
 */
class QuickImportDesktopPromoScreenViewState : CommandViewState<View>(), View {

    override fun initViews() = single("initViews") { it.initViews() }

    override fun setCopyButtonState(state: ProgressButton.State) = single("setCopyButtonState") { it.setCopyButtonState(state) }

    override fun setSendButtonState(state: ProgressButton.State) = single("setSendButtonState") { it.setSendButtonState(state) }

    override fun showEmailLinkState(state: EmailLinkState) = single("showEmailLinkState") { it.showEmailLinkState(state) }

    override fun showLinkCopiedMessage() = once("showLinkCopiedMessage") { it.showLinkCopiedMessage() }

    override fun close() = once("close") { it.close() }
}
