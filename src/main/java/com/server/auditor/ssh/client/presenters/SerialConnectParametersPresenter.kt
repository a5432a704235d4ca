/*
 * Connects the serial-port connection screen to SerialConnectParametersInteractor. View events
 * such as a device being attached or detached, permissions being granted or parameters being reset
 * are each launched in presenterScope and handed to the interactor. The interactor reports back
 * through the SerialConnectParametersCallbacks overrides, and the presenter passes those results
 * to viewState. onFirstViewAttach starts the flow: it initialises the view first and then the
 * interactor.
 */
package com.server.auditor.ssh.client.presenters

import android.hardware.usb.UsbDevice
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.interactors.SerialConnectParametersInteractor
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.repository.SettingsSource
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.views.serial.SerialConnectParametersView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class SerialConnectParametersPresenter : MvpPresenter<SerialConnectParametersView>(),
        SerialConnectParametersInteractor.SerialConnectParametersCallbacks {

    /**
     * The interactor reads from the AppSettings and AppPreferences singleton stores. It reports
     * results through this presenter's callback overrides, so those callbacks can fire after
     * initialize or after any interactor call below.
     */
    private val interactor: SerialConnectParametersInteractor =
        SerialConnectParametersInteractor(
                AppSettings.getInstance().insensitiveKeyValueRepository,
                SettingsSource(AppPreferences.getInstance()),
                this)

    /**
     * Handled the same way as onDeviceAttached: both make the same interactor call.
     */
    fun onFirstDeviceAvailable() {
        presenterScope.launch {
            interactor.onDeviceAttached()
        }
    }

    override fun showEmptyState() {
        viewState.showEmptyState()
    }

    /**
     * The serial parameters are nullable and are forwarded exactly as received. The interactor
     * decides what a null value means.
     */
    fun onDevicePermissionsGranted(device: UsbDevice, baudRate: Int?, dataBit: Int?,
                                   stopBit: Int?, parity: Int?, flowControl: Int?) {
        presenterScope.launch {
            interactor.onDevicePermissionsGranted(
                    device = device,
                    baudRate = baudRate,
                    dataBit = dataBit,
                    stopBit = stopBit,
                    parity = parity,
                    flowControl = flowControl)
        }
    }

    /**
     * Passing false re-enables connecting. disableConnecting at the end of the class passes true.
     */
    override fun enableConnecting() {
        presenterScope.launch {
            viewState.setConnectingDisabled(false)
        }
    }

    fun onDeviceAttached() {
        presenterScope.launch {
            interactor.onDeviceAttached()
        }
    }

    fun onDeviceDetached() {
        presenterScope.launch {
            interactor.onDeviceDetached()
        }
    }

    /**
     * Treated as a detach. The interactor gets the same call as in onDeviceDetached.
     */
    fun onNoDeviceAttached() {
        presenterScope.launch {
            interactor.onDeviceDetached()
        }
    }

    override fun onHostSelected(host: Host) {
        viewState.onHostSelected(host)
    }

    fun onResetParametersClicked() {
        presenterScope.launch {
            interactor.resetParameters()
        }
    }

    /**
     * The callback's parameter order differs from the setter order. Each value still reaches the
     * setter of the same name.
     */
    override fun onValuesReady(baudRate: Int, flowControl: Int, parity: Int, stopBit: Int, dataBit: Int) {
        presenterScope.launch {
            viewState.setBaudRate(baudRate)
            viewState.setFlowControl(flowControl)
            viewState.setParity(parity)
            viewState.setStopBit(stopBit)
            viewState.setDataBit(dataBit)
        }
    }

    /**
     * initView is issued before interactor.initialize, so it comes ahead of any view command that
     * the interactor's callbacks produce.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        interactor.initialize()
    }

    /**
     * Starting the connection is left entirely to the view, and the interactor is not called.
     */
    fun onStartConnectionClicked() {
        presenterScope.launch {
            viewState.startConnection()
        }
    }

    override fun disableConnecting() {
        presenterScope.launch {
            viewState.setConnectingDisabled(true)
        }
    }
}
