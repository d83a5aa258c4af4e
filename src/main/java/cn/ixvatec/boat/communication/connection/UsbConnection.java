package cn.ixvatec.boat.communication.connection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * USB serial link (CDC-ACM telemetry radio) through Android's USB host API: the first attached
 * device, its first interface with bulk IN and OUT endpoints, at the `pref_usb_set` baud rate.
 */
public class UsbConnection extends MAVLinkConnection {
	/**
	 * Milliseconds, used for every bulk and control transfer.
	 */
	private static final int TIMEOUT = 100;
	private int baudRate = 57600;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;

	public UsbConnection(Context parentContext, boolean isRadio) {
		super(parentContext, isRadio);
	}

	@Override
	public void getPreferences(SharedPreferences prefs) {
		// A value that is not a number throws NumberFormatException.
		baudRate = Integer.parseInt(prefs.getString("pref_usb_set", "57600"));
	}

	@Override
	public void openConnection() throws IOException {
		// Read here, as the radio setup opens the link without run().
		getPreferences(PreferenceManager.getDefaultSharedPreferences(parentContext));
		UsbManager manager = (UsbManager) parentContext.getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> devices = manager.getDeviceList().values().iterator();
		if (!devices.hasNext()) {
			throw new IOException("No USB device");
		}
		// Only the first device returned by getDeviceList is tried. With several attached, which
		// one comes first is not fixed.
		UsbDevice device = devices.next();
		if (!manager.hasPermission(device)) {
			// The user grants it in the system dialog, then connects again.
			manager.requestPermission(device, PendingIntent.getBroadcast(parentContext, 0,
					new Intent("cn.ixvatec.boat.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE));
			throw new IOException("No USB permission");
		}
		// Checking endpointIn stops the search at the first interface that has both bulk
		// directions.
		for (int i = 0; i < device.getInterfaceCount() && endpointIn == null; i++) {
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint in = null, out = null;
			for (int j = 0; j < intf.getEndpointCount(); j++) {
				UsbEndpoint ep = intf.getEndpoint(j);
				// With more than one bulk endpoint in a direction, the last one found is used.
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						in = ep;
					} else {
						out = ep;
					}
				}
			}
			if (in != null && out != null) {
				usbInterface = intf;
				endpointIn = in;
				endpointOut = out;
			}
		}
		if (usbInterface == null) {
			throw new IOException("No USB serial interface");
		}
		connection = manager.openDevice(device);
		// Passing true to claimInterface detaches a kernel driver that already holds the
		// interface.
		if (connection == null || !connection.claimInterface(usbInterface, true)) {
			throw new IOException("USB device not opened");
		}
		// CDC SET_LINE_CODING: baud (little-endian), 1 stop bit, no parity, 8 data bits
		byte[] lineCoding = { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
				(byte) (baudRate >> 24), 0, 0, 8 };
		// 0x21 is a host-to-device class request to an interface, and index 0 names the interface.
		// For example, 57600 (0xE100) is sent as 00 E1 00 00.
		connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, TIMEOUT);
		// CDC SET_CONTROL_LINE_STATE: DTR and RTS on
		connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, TIMEOUT);
	}

	/**
	 * A read error also returns a negative count, so this method never throws and run() loops
	 * until closeConnection.
	 */
	@Override
	public void readDataBlock() throws IOException {
		// A timeout (-1) reads nothing.
		iavailable = Math.max(connection.bulkTransfer(endpointIn, readData, readData.length, TIMEOUT), 0);
	}

	@Override
	public byte[] getBuffer(byte[] buffer) throws IOException {
		// Reads until the radio is quiet for one timeout or the buffer is full.
		int length = 0;
		while (length < buffer.length) {
			// The offset form of bulkTransfer appends after the bytes already read.
			int count = connection.bulkTransfer(endpointIn, buffer, length, buffer.length - length, TIMEOUT);
			if (count <= 0) {
				break;
			}
			length += count;
		}
		// The result is trimmed to the bytes received. It is empty if the radio was silent for the
		// first timeout.
		return Arrays.copyOf(buffer, length);
	}

	@Override
	public void sendBuffer(byte[] buffer) throws IOException {
		// Before openConnection succeeds, sends are dropped.
		if (connection != null) {
			connection.bulkTransfer(endpointOut, buffer, buffer.length, TIMEOUT);
		}
	}

	@Override
	public void closeConnection() throws IOException {
		// connected is cleared first, so the loop in run() ends after its current transfer.
		connected = false;
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
		}
	}
}
