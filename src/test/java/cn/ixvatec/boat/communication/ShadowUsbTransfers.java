package cn.ixvatec.boat.communication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import stubs.boat.UsbSerialPort;

/**
 * The phone's USB stack for an attached serial device (registered in robolectric.properties):
 * Robolectric's own shadow writes every bulk transfer, IN ones too, to one outgoing pipe; this one
 * hands OUT and control transfers to the device and serves IN transfers from it. Without an
 * attached device it behaves as Robolectric's.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbTransfers extends ShadowUsbDeviceConnection {
	/**
	 * Static because attach() runs before any connection exists, and Robolectric makes one shadow
	 * per connection.
	 */
	private static UsbSerialPort attached;
	/**
	 * The device this connection claimed. It stays null when nothing was attached, and every call
	 * then falls back to Robolectric's own behaviour.
	 */
	private UsbSerialPort port;

	/** Plugs the device in, with permission granted (until Robolectric resets the USB manager). */
	public static void attach(UsbSerialPort device) {
		attached = device;
		shadowOf(usbManager()).addOrUpdateUsbDevice(device.device, true);
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		// The stored device counts only while the USB manager still lists it. After Robolectric
		// resets the manager, the static field alone no longer attaches it.
		port = attached != null && usbManager().getDeviceList().containsValue(attached.device) ? attached : null;
		if (port == null) {
			return super.claimInterface(intf, force);
		}
		port.claim(true);
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		if (port == null) {
			return super.releaseInterface(intf);
		}
		port.claim(false);
		return true;
	}

	@Implementation
	protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
		// With no device, a control transfer reports all `length` bytes as done.
		return port == null ? length : port.control(request, buffer, length);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		if (port == null) {
			return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
		}
		try {
			return port.bulk(endpoint.getDirection() == UsbConstants.USB_DIR_IN, buffer, offset, length, timeout);
		} catch (InterruptedException e) {
			// An interrupted wait on an IN transfer reports -1, the failed-transfer result, and
			// does not throw.
			return -1;
		}
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		// The overload without an offset goes through offset 0, so both overloads reach the
		// device.
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}
}
