package com.server.auditor.ssh.client.debug

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy

class DebugPanelViewState : MvpViewState<DebugPanelView>(), DebugPanelView {

    private class InitViews : ViewCommand<DebugPanelView>("initViews", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DebugPanelView) = view.initViews()
    }

    private class WasShared(val enabled: Boolean) :
        ViewCommand<DebugPanelView>("updateWasSharedFlagCheckbox", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DebugPanelView) = view.updateWasSharedFlagCheckbox(enabled)
    }

    private class WasLoggedEnterpriseSso(val enabled: Boolean) :
        ViewCommand<DebugPanelView>("updateWasLoggedEnterpriseSSO", AddToEndSingleStrategy::class.java) {
        override fun apply(view: DebugPanelView) = view.updateWasLoggedEnterpriseSSO(enabled)
    }

    override fun initViews() = send(InitViews())

    override fun updateWasSharedFlagCheckbox(enabled: Boolean) = send(WasShared(enabled))

    override fun updateWasLoggedEnterpriseSSO(enabled: Boolean) = send(WasLoggedEnterpriseSso(enabled))

    private fun send(command: ViewCommand<DebugPanelView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(command::apply)
        viewCommands.afterApply(command)
    }
}
