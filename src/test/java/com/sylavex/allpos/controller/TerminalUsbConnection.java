package com.sylavex.allpos.controller;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * USB connection shadow that carries bulk transfers to and from the terminal stand-in: OUT
 * transfers go to toTerminal, IN transfers are served from fromTerminal within their timeout.
 */
@Implements(UsbDeviceConnection.class)
public class TerminalUsbConnection {
    static PipedOutputStream toTerminal;
    static PipedInputStream fromTerminal;

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                toTerminal.write(buffer, offset, length);
                toTerminal.flush();
                return length;
            }
            long start = System.currentTimeMillis();
            while (fromTerminal.available() == 0) {
                if (System.currentTimeMillis() - start >= timeout) {
                    return -1;
                }
                Thread.sleep(1);
            }
            return fromTerminal.read(buffer, offset, Math.min(length, fromTerminal.available()));
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    protected void close() {
    }
}
