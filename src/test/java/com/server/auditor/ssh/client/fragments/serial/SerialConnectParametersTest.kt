/*
 * Walks the serial-connection screen through a full device life cycle: empty state with no USB
 * device, then parameters once a device is attached, then a started session, a reset and the
 * device detached. A UsbDevice is created through Robolectric shadows, registered with the shadow
 * UsbManager, and announced by the same attach and detach broadcasts the system sends. The
 * parameter spinners are tied to the key-value repository. A value saved beforehand shows up as
 * the default, a changed selection is written back, and reset removes the saved values again.
 */
package com.server.auditor.ssh.client.fragments.serial

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commitNow
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SerialConnectParametersTest {

    @Test
    fun serialParametersFollowTheDeviceAndStartAConnection() {
        val prefs = AppSettings.getInstance().insensitiveKeyValueRepository
        // Stored before the fragment exists, so the baud-rate spinner must read it on attach
        // rather than fall back to its own default.
        prefs.edit().putInt("serial_last_used_baud_rate", 115200).apply()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.commitNow { add(android.R.id.content, SerialConnectParameters()) }
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
        fun spinner(id: Int) = activity.findViewById<Spinner>(id)
        // With no USB device registered, only the empty state is visible.
        assertTrue(shown(R.id.serial_empty_state))
        assertFalse(shown(R.id.serial_parameters))

        // UsbDevice has no public constructor, so a shadow instance is made and its private name
        // and manufacturer fields are filled by reflection. `true` grants permission, so no
        // permission prompt is involved.
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
        ReflectionHelpers.setField(device, "mManufacturerName", "FTDI")
        val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        idle()
        assertTrue(shown(R.id.serial_parameters))
        assertFalse(shown(R.id.serial_empty_state))
        // 115200 comes from the saved preference; 8 data bits, 1 stop bit and no parity are the
        // defaults.
        assertEquals("115200", spinner(R.id.serial_baud_rate).selectedItem)
        assertEquals("8", spinner(R.id.serial_data_bits).selectedItem)
        assertEquals("1", spinner(R.id.serial_stop_bits).selectedItem)
        assertEquals("None", spinner(R.id.serial_parity).selectedItem)
        assertTrue(activity.findViewById<View>(R.id.serial_start).isEnabled)

        // A changed value is saved where the main screen's USB autostart reads it.
        spinner(R.id.serial_parity).setSelection(2)
        idle()
        spinner(R.id.serial_stop_bits).setSelection(2)
        idle()
        // Selecting position 2 stores 2 for both parity and stop bits. The second argument of each
        // `getInt` is only the fallback for a missing key.
        assertEquals(2, prefs.getInt("serial_last_used_parity", 0))
        assertEquals(2, prefs.getInt("serial_last_used_stop_bits", 1))
        activity.findViewById<View>(R.id.serial_start).performClick()
        idle()
        // Start opens a serial session for the attached device. Its values are baud rate, data
        // bits, parity, stop bits and flow control, with flow control left at 0.
        val session = TerminalConnectionManager.getSerialSessions().last()
        assertEquals(device, session.device)
        assertEquals(listOf(115200, 8, 2, 2, 0),
                listOf(session.baudRate, session.dataBits, session.parity, session.stopBits, session.flowControl))

        // Reset returns baud rate to 9600 and parity to None, and deletes the saved baud rate
        // instead of writing the default.
        activity.findViewById<View>(R.id.serial_reset).performClick()
        idle()
        assertEquals("9600", spinner(R.id.serial_baud_rate).selectedItem)
        assertEquals("None", spinner(R.id.serial_parity).selectedItem)
        assertFalse(prefs.contains("serial_last_used_baud_rate"))

        // Detaching the only device disables Start and brings back the empty state.
        shadowOf(usbManager).removeUsbDevice(device)
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        idle()
        assertFalse(activity.findViewById<View>(R.id.serial_start).isEnabled)
        assertTrue(shown(R.id.serial_empty_state))
    }
}
