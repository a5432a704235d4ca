/*
 * Subclasses implement view methods by passing a tag and a lambda to single or once, and apply
 * turns that pair into a Moxy command.
 */
package com.server.auditor.ssh.client.view

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state base: a command's tag is its method name; what a view shows stays for a view
 * that attaches later, the last call of each method replacing the queued one (AddToEndSingleTag),
 * and one-off actions run once.
 */
abstract class CommandViewState<V : MvpView> : MvpViewState<V>() {

    private fun apply(tag: String, strategy: Class<out StateStrategy>, block: (V) -> Unit) {
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(view: V) = block(view)
        }
        // The command enters the queue first, so it is kept even when no view is attached.
        viewCommands.beforeApply(command)
        // With no view, the call waits in the queue and is applied when a view attaches.
        if (hasNotView()) return
        views.forEach(block)
        // afterApply runs only after the views ran the block, so the strategy can drop a one-off
        // command now.
        viewCommands.afterApply(command)
    }

    protected fun single(tag: String, block: (V) -> Unit) = apply(tag, AddToEndSingleTagStrategy::class.java, block)

    protected fun once(tag: String, block: (V) -> Unit) = apply(tag, OneExecutionStateStrategy::class.java, block)
}
