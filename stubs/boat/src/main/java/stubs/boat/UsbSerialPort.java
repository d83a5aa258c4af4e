/*
 * Stand-in for the boat's USB serial adapter (a CDC-ACM port on the autopilot): the device's side
 * of the USB host link. `device` is its descriptor (one interface with bulk IN 0x81 and OUT 0x01);
 * the phone's USB stack (a test shadow) hands it the app's transfers: SET_LINE_CODING sets `baud`,
 * OUT data goes to the boat, IN reads get the boat's bytes, waiting up to the timeout. While the app
 * has the interface claimed, the boat's messages go out here instead of over Bluetooth.
 */
package stubs.boat;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class UsbSerialPort implements Boat.Link {
	public final UsbDevice device;
	/** The baud rate of the last SET_LINE_CODING, or 0. */
	public volatile int baud;
	private final Boat boat;
	private final ByteArrayOutputStream toApp = new ByteArrayOutputStream();
	private boolean claimed;

	public UsbSerialPort(Boat boat) {
		this.boat = boat;
		UsbInterface data = new UsbInterface(0, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "", 0, 0);
		config.setInterfaces(new Parcelable[] { data });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x5740, UsbConstants.USB_CLASS_COMM, 0, 0,
				"ArduPilot", "Boat", "1.0", new UsbConfiguration[] { config }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
	}

	public synchronized void claim(boolean claimed) {
		this.claimed = claimed;
		toApp.reset();
		notifyAll();
	}

	/** A control transfer; SET_LINE_CODING (0x20) carries the baud rate, little-endian. */
	public int control(int request, byte[] buffer, int length) {
		if (request == 0x20) {
			baud = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
		}
		return length;
	}

	/** A bulk transfer: OUT goes to the boat; IN returns the bytes waiting (up to length), -1 after the timeout. */
	public int bulk(boolean in, byte[] buffer, int offset, int length, int timeout) throws InterruptedException {
		if (!in) {
			boat.onWrite(Arrays.copyOfRange(buffer, offset, offset + length));
			return length;
		}
		synchronized (this) {
			// A timeout of 0 returns at once here (-1 if nothing waits); Android's bulkTransfer
			// treats 0 as waiting without limit.
			long end = System.currentTimeMillis() + timeout;
			while (claimed && toApp.size() == 0 && System.currentTimeMillis() < end) {
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
			byte[] bytes = toApp.toByteArray();
			int count = Math.min(length, bytes.length);
			System.arraycopy(bytes, 0, buffer, offset, count);
			toApp.reset();
			toApp.write(bytes, count, bytes.length - count);
			return count > 0 ? count : -1;
		}
	}

	@Override
	public synchronized boolean toApp(byte[] bytes) {
		if (claimed) {
			toApp.write(bytes, 0, bytes.length);
			notifyAll();
		}
		return claimed;
	}
}
