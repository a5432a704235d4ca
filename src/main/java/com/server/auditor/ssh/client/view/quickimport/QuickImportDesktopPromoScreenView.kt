/*
 * Declares the commands a presenter sends to the desktop quick-import promo screen: the copy and
 * send button states, the email-link state, a copied-link message and closing.
 */
package com.server.auditor.ssh.client.view.quickimport

import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter.EmailLinkState
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface QuickImportDesktopPromoScreenView : MvpView {
    /**
     * Under Moxy's AddToEndSingle strategy only the latest call of each such command is kept and
     * replayed to a view that attaches again, while OneExecution commands are delivered once and
     * not replayed.
     */
    @AddToEndSingle
    fun initViews()

    @AddToEndSingle
    fun setCopyButtonState(state: ProgressButton.State)

    @AddToEndSingle
    fun setSendButtonState(state: ProgressButton.State)

    @AddToEndSingle
    fun showEmailLinkState(state: EmailLinkState)

    /** Copies the link and tells the presenter whether that worked. */
    @OneExecution
    fun showLinkCopiedMessage()

    @OneExecution
    fun close()
}
