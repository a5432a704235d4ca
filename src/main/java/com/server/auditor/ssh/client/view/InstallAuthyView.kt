/*
 * Commands for the install-Authy screen. initView sets the screen up and is replayed, while the
 * token, close and instructions calls happen once.
 */
package com.server.auditor.ssh.client.view

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface InstallAuthyView : MvpView {
    @AddToEndSingle
    fun initView()

    @OneExecution
    fun proceedWithToken(token: String)

    @OneExecution
    fun closeScreen()

    @OneExecution
    fun openInstructions()
}
