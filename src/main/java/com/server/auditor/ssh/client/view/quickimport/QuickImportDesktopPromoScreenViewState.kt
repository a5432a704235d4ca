package com.server.auditor.ssh.client.view.quickimport

import com.server.auditor.ssh.client.presenters.QuickImportDesktopPromoScreenPresenter.EmailLinkState
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

private typealias View = QuickImportDesktopPromoScreenView

class QuickImportDesktopPromoScreenViewState : MvpViewState<View>(), View {

    private class InitViews : ViewCommand<View>("initViews", AddToEndSingleStrategy::class.java) {
        override fun apply(view: View) = view.initViews()
    }

    private class CopyButtonState(val state: ProgressButton.State) :
        ViewCommand<View>("setCopyButtonState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: View) = view.setCopyButtonState(state)
    }

    private class SendButtonState(val state: ProgressButton.State) :
        ViewCommand<View>("setSendButtonState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: View) = view.setSendButtonState(state)
    }

    private class ShowEmailLinkState(val state: EmailLinkState) :
        ViewCommand<View>("showEmailLinkState", AddToEndSingleStrategy::class.java) {
        override fun apply(view: View) = view.showEmailLinkState(state)
    }

    private class ShowLinkCopiedMessage : ViewCommand<View>("showLinkCopiedMessage", OneExecutionStateStrategy::class.java) {
        override fun apply(view: View) = view.showLinkCopiedMessage()
    }

    private class Close : ViewCommand<View>("close", OneExecutionStateStrategy::class.java) {
        override fun apply(view: View) = view.close()
    }

    override fun initViews() = send(InitViews())

    override fun setCopyButtonState(state: ProgressButton.State) = send(CopyButtonState(state))

    override fun setSendButtonState(state: ProgressButton.State) = send(SendButtonState(state))

    override fun showEmailLinkState(state: EmailLinkState) = send(ShowEmailLinkState(state))

    override fun showLinkCopiedMessage() = send(ShowLinkCopiedMessage())

    override fun close() = send(Close())

    private fun send(command: ViewCommand<View>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(command::apply)
        viewCommands.afterApply(command)
    }
}
