package com.server.auditor.ssh.client.view

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class InstallAuthyViewState : MvpViewState<InstallAuthyView>(), InstallAuthyView {

    private class InitView : ViewCommand<InstallAuthyView>("initView", AddToEndSingleStrategy::class.java) {
        override fun apply(view: InstallAuthyView) = view.initView()
    }

    private class ProceedWithToken(val token: String) :
        ViewCommand<InstallAuthyView>("proceedWithToken", OneExecutionStateStrategy::class.java) {
        override fun apply(view: InstallAuthyView) = view.proceedWithToken(token)
    }

    private class CloseScreen : ViewCommand<InstallAuthyView>("closeScreen", OneExecutionStateStrategy::class.java) {
        override fun apply(view: InstallAuthyView) = view.closeScreen()
    }

    private class OpenInstructions :
        ViewCommand<InstallAuthyView>("openInstructions", OneExecutionStateStrategy::class.java) {
        override fun apply(view: InstallAuthyView) = view.openInstructions()
    }

    override fun initView() = send(InitView())

    override fun proceedWithToken(token: String) = send(ProceedWithToken(token))

    override fun closeScreen() = send(CloseScreen())

    override fun openInstructions() = send(OpenInstructions())

    private fun send(command: ViewCommand<InstallAuthyView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(command::apply)
        viewCommands.afterApply(command)
    }
}
