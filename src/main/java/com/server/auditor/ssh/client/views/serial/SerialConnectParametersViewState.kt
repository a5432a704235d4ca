/*
 * Forwards each serial-parameter command to the attached view through CommandViewState, using the
 * method's name as its key. The nine AddToEndSingle commands go through single, and
 * startConnection, the only OneExecution command, goes through once.
 */
package com.server.auditor.ssh.client.views.serial

import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.view.CommandViewState

/**
 * A new line setting needs an interface method and a matching single override here with its own
 * key. Kotlin rejects this class until every interface method is overridden.
 */
class SerialConnectParametersViewState : CommandViewState<SerialConnectParametersView>(), SerialConnectParametersView {

    override fun initView() = single("initView") { it.initView() }
    override fun showEmptyState() = single("showEmptyState") { it.showEmptyState() }
    override fun onHostSelected(host: Host) = single("onHostSelected") { it.onHostSelected(host) }
    override fun setConnectingDisabled(disabled: Boolean) = single("setConnectingDisabled") { it.setConnectingDisabled(disabled) }
    override fun setBaudRate(baudRate: Int) = single("setBaudRate") { it.setBaudRate(baudRate) }
    override fun setDataBit(dataBit: Int) = single("setDataBit") { it.setDataBit(dataBit) }
    override fun setStopBit(stopBit: Int) = single("setStopBit") { it.setStopBit(stopBit) }
    override fun setParity(parity: Int) = single("setParity") { it.setParity(parity) }
    override fun setFlowControl(flowControl: Int) = single("setFlowControl") { it.setFlowControl(flowControl) }
    override fun startConnection() = once("startConnection") { it.startConnection() }
}
