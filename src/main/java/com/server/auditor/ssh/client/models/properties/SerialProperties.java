/*
 * An immutable set of serial line settings tied to a USB device: baud rate, data bits, parity,
 * stop bits and flow control, all as plain ints. The values are stored as given, without range
 * checks, so their meaning depends on the code that builds and reads them. Host's serial
 * constructor carries one of these.
 */
package com.server.auditor.ssh.client.models.properties;

import android.hardware.usb.UsbDevice;

/**
 * A USB serial device with the line settings to open it with.
 */
public class SerialProperties {

    private final UsbDevice device;
    private final int baudRate;
    private final int dataBits;
    private final int parity;
    private final int stopBits;
    private final int flowControl;

    public SerialProperties(UsbDevice device, int baudRate, int dataBits, int parity, int stopBits,
                            int flowControl) {
        this.device = device;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParity() {
        return parity;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getFlowControl() {
        return flowControl;
    }
}
