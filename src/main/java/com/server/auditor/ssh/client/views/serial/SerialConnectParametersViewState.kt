package com.server.auditor.ssh.client.views.serial

import com.server.auditor.ssh.client.models.Host
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Queues each call as a command under its strategy, so a view attaching later gets what it missed.
 */
class SerialConnectParametersViewState : MvpViewState<SerialConnectParametersView>(), SerialConnectParametersView {

    private fun command(tag: String, strategy: Class<out StateStrategy>,
                        call: (SerialConnectParametersView) -> Unit) {
        val command = object : ViewCommand<SerialConnectParametersView>(tag, strategy) {
            override fun apply(view: SerialConnectParametersView) = call(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach { call(it) }
        viewCommands.afterApply(command)
    }

    private fun keep(tag: String, call: (SerialConnectParametersView) -> Unit) =
            command(tag, AddToEndSingleStrategy::class.java, call)

    override fun initView() = keep("initView") { it.initView() }
    override fun showEmptyState() = keep("showEmptyState") { it.showEmptyState() }
    override fun onHostSelected(host: Host) = keep("onHostSelected") { it.onHostSelected(host) }
    override fun setConnectingDisabled(disabled: Boolean) = keep("setConnectingDisabled") { it.setConnectingDisabled(disabled) }
    override fun setBaudRate(baudRate: Int) = keep("setBaudRate") { it.setBaudRate(baudRate) }
    override fun setDataBit(dataBit: Int) = keep("setDataBit") { it.setDataBit(dataBit) }
    override fun setStopBit(stopBit: Int) = keep("setStopBit") { it.setStopBit(stopBit) }
    override fun setParity(parity: Int) = keep("setParity") { it.setParity(parity) }
    override fun setFlowControl(flowControl: Int) = keep("setFlowControl") { it.setFlowControl(flowControl) }
    override fun startConnection() = command("startConnection", OneExecutionStateStrategy::class.java) { it.startConnection() }
}
