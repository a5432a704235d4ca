/*
 * Declares the commands a presenter sends to the serial connection parameters screen. These cover
 * the selected host or an empty state, whether connecting is disabled, the five line settings as
 * plain integers, and a one-time request to start connecting.
 */
package com.server.auditor.ssh.client.views.serial

import com.server.auditor.ssh.client.models.Host
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * SerialConnectParametersViewState gives each command the strategy annotated here.
 */
interface SerialConnectParametersView : MvpView {
    @AddToEndSingle fun initView()
    @AddToEndSingle fun showEmptyState()
    @AddToEndSingle fun onHostSelected(host: Host)
    @AddToEndSingle fun setConnectingDisabled(disabled: Boolean)
    @AddToEndSingle fun setBaudRate(baudRate: Int)
    @AddToEndSingle fun setDataBit(dataBit: Int)
    @AddToEndSingle fun setStopBit(stopBit: Int)
    @AddToEndSingle fun setParity(parity: Int)
    @AddToEndSingle fun setFlowControl(flowControl: Int)
    @OneExecution fun startConnection()
}
