/*
 * Stands between the presenter and the debug panel view. Each method hands a lambda that repeats
 * the call on a view to CommandViewState's single helper, under the method's own name.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.view.CommandViewState

class DebugPanelViewState : CommandViewState<DebugPanelView>(), DebugPanelView {

    override fun initViews() = single("initViews") { it.initViews() }

    /**
     * The lambda captures enabled, so a replay passes the value given in this call.
     */
    override fun updateWasSharedFlagCheckbox(enabled: Boolean) =
        single("updateWasSharedFlagCheckbox") { it.updateWasSharedFlagCheckbox(enabled) }

    override fun updateWasLoggedEnterpriseSSO(enabled: Boolean) =
        single("updateWasLoggedEnterpriseSSO") { it.updateWasLoggedEnterpriseSSO(enabled) }
}
