/*
 * Carries out InstallAuthyView through CommandViewState. initView is kept for views that attach
 * later, and the other three run once, each tagged by its method name.
 */
package com.server.auditor.ssh.client.view

class InstallAuthyViewState : CommandViewState<InstallAuthyView>(), InstallAuthyView {

    override fun initView() = single("initView") { it.initView() }

    override fun proceedWithToken(token: String) = once("proceedWithToken") { it.proceedWithToken(token) }

    override fun closeScreen() = once("closeScreen") { it.closeScreen() }

    override fun openInstructions() = once("openInstructions") { it.openInstructions() }
}
