/*
 * Connects to a USB serial device. On start it registers a receiver for attach, detach and
 * permission broadcasts, takes the first attached device and asks for permission to use it. Once
 * permission is granted, the device goes to the presenter, which answers through the view methods
 * by selecting a host, filling the five spinners and enabling Start. Each Choice wraps one
 * spinner, and a user pick sends the device with all current values back to the presenter. The
 * receiver lives only between onStart and onStop, so broadcasts that arrive while stopped are
 * missed and onStart looks for a device again.
 */
package com.server.auditor.ssh.client.fragments.serial

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.SerialConnectParametersPresenter
import com.server.auditor.ssh.client.views.serial.SerialConnectParametersView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The USB serial screen: picks up the first attached device (and later attaches and detaches),
 * asks for its permission, shows the line settings to change or reset, and starts a terminal on it.
 */
class SerialConnectParameters : MvpAppCompatFragment(R.layout.serial_connect_parameters),
        SerialConnectParametersView {

    private val presenter by moxyPresenter { SerialConnectParametersPresenter() }

    /**
     * Each array lists its values in spinner order, so a spinner position indexes straight into
     * it. For example, position 4 of the baud rates is 9600.
     */
    private val baudRate = Choice(R.id.serial_baud_rate, intArrayOf(300, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400))
    private val dataBits = Choice(R.id.serial_data_bits, intArrayOf(5, 6, 7, 8))
    /**
     * These three show names from string arrays instead of numbers. Each names array must match
     * its values in length and order, or a position will map to the wrong value.
     */
    private val stopBits = Choice(R.id.serial_stop_bits, intArrayOf(1, 3, 2), R.array.serial_stop_bits_names)
    private val parity = Choice(R.id.serial_parity, intArrayOf(0, 1, 2, 3, 4), R.array.serial_parity_names)
    private val flowControl = Choice(R.id.serial_flow_control, intArrayOf(0, 1, 2, 3), R.array.serial_flow_control_names)

    /**
     * The device whose permission was granted last. It is null before that and after that device
     * is detached, and while it is null onValueChosen does nothing.
     */
    private var device: UsbDevice? = null
    /**
     * The host the presenter selected last. Start connects to this one, and showEmptyState clears
     * it.
     */
    private var selectedHost: Host? = null

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Attach, detach and permission broadcasts all carry the device in this extra.
            val extraDevice: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
            when (intent.action) {
                // A newly attached device is only put forward for permission; it becomes device
                // once permission is granted.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> if (extraDevice != null) {
                    presenter.onDeviceAttached()
                    requestPermission(extraDevice)
                }
                // Detaching some other device leaves the current one in place.
                UsbManager.ACTION_USB_DEVICE_DETACHED -> if (extraDevice == device) {
                    device = null
                    presenter.onDeviceDetached()
                }
                // A refusal, or a broadcast without a device, is ignored and the screen stays as
                // it was.
                ACTION_USB_PERMISSION -> if (extraDevice != null &&
                        intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    onPermissionGranted(extraDevice)
                }
            }
        }
    }

    /**
     * Looked up through requireContext on each use, so it only works while the fragment is
     * attached.
     */
    private val usbManager get() = requireContext().getSystemService(Context.USB_SERVICE) as UsbManager

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction(ACTION_USB_PERMISSION)
        // From API 33 the receiver is registered as not exported. The permission reply still
        // reaches it because the request below addresses that broadcast to this package.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(usbReceiver, filter)
        }
        // Only the first entry of the device map is used. With several devices attached, which one
        // that is depends on the map's order.
        val firstDevice = usbManager.deviceList.values.firstOrNull()
        // With no device attached, the presenter shows the empty state and the receiver waits for
        // an attach.
        if (firstDevice == null) {
            presenter.onNoDeviceAttached()
        } else {
            presenter.onFirstDeviceAvailable()
            requestPermission(firstDevice)
        }
    }

    override fun onStop() {
        // Pairs with the registration in onStart.
        requireContext().unregisterReceiver(usbReceiver)
        super.onStop()
    }

    private fun requestPermission(usbDevice: UsbDevice) {
        // When permission is already held no broadcast comes, so the grant path runs at once.
        if (usbManager.hasPermission(usbDevice)) {
            onPermissionGranted(usbDevice)
        } else {
            // Setting the package makes the broadcast explicit, so it reaches this app's receiver.
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(requireContext().packageName)
            // The PendingIntent is mutable so that the system can add the device and the granted
            // flag to it, which are the extras the receiver reads.
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(requireContext(), 0, intent,
                    PendingIntent.FLAG_MUTABLE))
        }
    }

    private fun onPermissionGranted(usbDevice: UsbDevice) {
        device = usbDevice
        // No line settings are passed here, so the presenter chooses which ones to show for the
        // device.
        presenter.onDevicePermissionsGranted(usbDevice, null, null, null, null, null)
    }

    /**
     * A value picked by the user is saved and applied to the device.
     */
    private fun onValueChosen() {
        // A setting whose value has not been shown yet is passed as null.
        device?.let {
            presenter.onDevicePermissionsGranted(it, baudRate.value, dataBits.value, stopBits.value,
                    parity.value, flowControl.value)
        }
    }

    override fun initView() {
        val root = requireView()
        // Each Choice finds its spinner in the fragment's view here. Before this, show only stores
        // the value.
        listOf(baudRate, dataBits, stopBits, parity, flowControl).forEach { it.bind(root) }
        root.findViewById<Button>(R.id.serial_reset).setOnClickListener { presenter.onResetParametersClicked() }
        root.findViewById<Button>(R.id.serial_start).setOnClickListener { presenter.onStartConnectionClicked() }
    }

    /**
     * With the host cleared, Start does nothing until a device is selected again.
     */
    override fun showEmptyState() {
        selectedHost = null
        requireView().findViewById<View>(R.id.serial_empty_state).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.serial_parameters).visibility = View.GONE
    }

    override fun onHostSelected(host: Host) {
        selectedHost = host
        requireView().findViewById<TextView>(R.id.serial_device_name).text = host.alias
        requireView().findViewById<View>(R.id.serial_empty_state).visibility = View.GONE
        requireView().findViewById<View>(R.id.serial_parameters).visibility = View.VISIBLE
    }

    override fun setConnectingDisabled(disabled: Boolean) {
        requireView().findViewById<Button>(R.id.serial_start).isEnabled = !disabled
    }

    /**
     * The presenter calls these setters. show stores each value first, so the spinner's own
     * selection event that follows is not taken for a user pick.
     */
    override fun setBaudRate(baudRate: Int) = this.baudRate.show(baudRate)

    override fun setDataBit(dataBit: Int) = dataBits.show(dataBit)

    override fun setStopBit(stopBit: Int) = stopBits.show(stopBit)

    override fun setParity(parity: Int) = this.parity.show(parity)

    override fun setFlowControl(flowControl: Int) = this.flowControl.show(flowControl)

    override fun startConnection() {
        // Nothing starts when no host has been selected.
        selectedHost?.let { TerminalConnectionManager.startHostTerminalSession(requireActivity(), it) }
    }

    /**
     * One setting: its spinner (its picks count once the saved value is shown), the values it offers and (when the numbers aren't shown) their names.
     */
    private inner class Choice(private val spinnerId: Int, private val values: IntArray, private val namesId: Int = 0) {
        /**
         * Stays null until show first runs. While it is null, selections are ignored, so the
         * spinner's initial automatic selection is never sent as a pick.
         */
        var value: Int? = null
        private var spinner: Spinner? = null

        fun bind(root: View) {
            // Without a names array, the numbers themselves are shown, for example "9600".
            val names = if (namesId != 0) resources.getStringArray(namesId).toList() else values.map { it.toString() }
            val adapter = ArrayAdapter(root.context, android.R.layout.simple_spinner_item, names)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner = root.findViewById<Spinner>(spinnerId).also {
                it.adapter = adapter
                it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // A selection equal to the stored value is the echo of show, not a user
                        // change. For example, show(9600) moves to position 4, and the listener
                        // then sees that values[4] equals value and stops. Picking 115200 at
                        // position 8 stores it and calls onValueChosen.
                        if (value != null && values[position] != value) {
                            value = values[position]
                            onValueChosen()
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
        }

        fun show(shown: Int) {
            value = shown
            // A value that is not in the list leaves the spinner where it was, but it is still
            // stored and sent along with later picks.
            val position = values.indexOf(shown)
            if (position >= 0) spinner?.setSelection(position)
        }
    }

    private companion object {
        /**
         * The action of the permission reply. The request sets it on its intent and the filter in
         * onStart listens for it.
         */
        const val ACTION_USB_PERMISSION = "com.server.auditor.ssh.client.USB_PERMISSION"
    }
}
