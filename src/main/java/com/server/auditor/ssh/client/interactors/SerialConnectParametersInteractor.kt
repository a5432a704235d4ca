/*
 * Holds the serial line settings for a USB device and turns them into a host. initialize and every
 * change call reportValues, which reads each setting from the key-value store, falls back to
 * SettingsSource's default, and sends the values to onValuesReady. Once a device gets permission,
 * the given values are saved and the device becomes the selected host with connecting enabled.
 * Detaching forgets the device and disables connecting. resetParameters removes the saved values
 * so the defaults apply again.
 */
package com.server.auditor.ssh.client.interactors

import android.hardware.usb.UsbDevice
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.properties.SerialProperties
import com.server.auditor.ssh.client.repository.SettingsSource

/**
 * Keeps the serial line settings under the serial_last_used_* keys of the app's preferences, the
 * store and keys the main screen's USB autostart reads, and makes the device with them the host
 * to connect to.
 */
class SerialConnectParametersInteractor(
        private val keyValueRepository: InsensitiveKeyValueRepository,
        private val settingsSource: SettingsSource,
        private val callbacks: SerialConnectParametersCallbacks) {

    interface SerialConnectParametersCallbacks {
        fun showEmptyState()
        fun onHostSelected(host: Host)
        fun onValuesReady(baudRate: Int, flowControl: Int, parity: Int, stopBit: Int, dataBit: Int)
        fun enableConnecting()
        fun disableConnecting()
    }

    /**
     * The device that last got permission. It is null before that and after a detach, so
     * resetParameters selects a host again only while a device is present.
     */
    private var device: UsbDevice? = null

    fun initialize() {
        settingsSource.reportScreenShown()
        reportValues()
    }

    /**
     * Connecting waits for the device's permission.
     */
    fun onDeviceAttached() {
        callbacks.disableConnecting()
    }

    fun onDeviceDetached() {
        device = null
        callbacks.disableConnecting()
        callbacks.showEmptyState()
    }

    /**
     * Saves the values given (null keeps the saved one) and selects the device with them.
     */
    fun onDevicePermissionsGranted(device: UsbDevice, baudRate: Int?, dataBit: Int?, stopBit: Int?,
                                   parity: Int?, flowControl: Int?) {
        this.device = device
        val editor = keyValueRepository.edit()
        // A null argument leaves its key untouched. For example, baudRate 9600 with the rest null
        // saves only the baud rate, and the other settings keep their stored or default values.
        baudRate?.let { editor.putInt(KEY_BAUD_RATE, it) }
        dataBit?.let { editor.putInt(KEY_DATA_BITS, it) }
        stopBit?.let { editor.putInt(KEY_STOP_BITS, it) }
        parity?.let { editor.putInt(KEY_PARITY, it) }
        flowControl?.let { editor.putInt(KEY_FLOW_CONTROL, it) }
        editor.apply()
        reportValues()
        selectHost(device)
    }

    fun resetParameters() {
        keyValueRepository.edit().remove(KEY_BAUD_RATE).remove(KEY_DATA_BITS).remove(KEY_STOP_BITS)
                .remove(KEY_PARITY).remove(KEY_FLOW_CONTROL).apply()
        reportValues()
        device?.let { selectHost(it) }
    }

    private fun reportValues() {
        // The values go in onValuesReady's parameter order: baud rate, flow control, parity, stop
        // bits, data bits. This differs from the order they are saved in.
        callbacks.onValuesReady(baudRate(), flowControl(), parity(), stopBits(), dataBits())
    }

    private fun selectHost(device: UsbDevice) {
        // The host title falls back to the system device name when the manufacturer name is null.
        val host = Host(device.manufacturerName ?: device.deviceName,
                SerialProperties(device, baudRate(), dataBits(), parity(), stopBits(), flowControl()))
        callbacks.onHostSelected(host)
        callbacks.enableConnecting()
    }

    /**
     * Each getter reads the saved value and uses SettingsSource's default when the key is absent,
     * which after resetParameters means every default.
     */
    private fun baudRate() = keyValueRepository.getInt(KEY_BAUD_RATE, settingsSource.defaultBaudRate)
    private fun dataBits() = keyValueRepository.getInt(KEY_DATA_BITS, settingsSource.defaultDataBits)
    private fun stopBits() = keyValueRepository.getInt(KEY_STOP_BITS, settingsSource.defaultStopBits)
    private fun parity() = keyValueRepository.getInt(KEY_PARITY, settingsSource.defaultParity)
    private fun flowControl() = keyValueRepository.getInt(KEY_FLOW_CONTROL, settingsSource.defaultFlowControl)

    private companion object {
        const val KEY_BAUD_RATE = "serial_last_used_baud_rate"
        const val KEY_FLOW_CONTROL = "serial_last_used_flow_control"
        const val KEY_DATA_BITS = "serial_last_used_data_bits"
        const val KEY_STOP_BITS = "serial_last_used_stop_bits"
        const val KEY_PARITY = "serial_last_used_parity"
    }
}
