/*
 * Exposes fixed serial line defaults as plain values: 9600 baud, 8 data bits, 1 stop bit, and 0
 * for both parity and flow control. It also forwards the screen-shown report to the preferences.
 */
package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.utils.preferences.AppPreferences

/**
 * The serial line settings used while none are saved (the main screen's USB autostart uses the
 * same), and the report that the serial screen was shown.
 */
class SettingsSource(private val appPreferences: AppPreferences) {

    val defaultBaudRate = 9600
    val defaultDataBits = 8
    val defaultStopBits = 1
    val defaultParity = 0
    val defaultFlowControl = 0

    fun reportScreenShown() {
        appPreferences.trackScreenShown()
    }
}
