/*
 * Stand-in for the Bluetooth LE serial module (HM-10 style) on the boat and on the telemetry radio:
 * the device's side of the GATT link behind Robolectric's Bluetooth shadows. Service 0000ffe1 holds
 * the notify characteristic ffe2 (device -> phone) and the write characteristic ffe3 (phone ->
 * device), as BluetoothConnection expects. When the app calls connectGatt on this device's address,
 * the module offers its service, accepts the link (onConnectionStateChange CONNECTED) and passes
 * every write to onWrite; send() notifies the app in 20-byte pieces, as a BLE notification carries
 * at most 20 bytes. Link callbacks reach the app later on the main looper, as the Bluetooth stack
 * calls back asynchronously (never inside the app's own call), and not after the app closed the link.
 * Like the stack, it takes one write at a time: until the app has heard onCharacteristicWrite for a
 * write (from the stack's own thread), the next write is refused.
 */
package stubs.boat;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class GattDevice {
	public static final UUID SERVICE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

	public final BluetoothDevice device;
	/** The service the module offers: the serial one, or another to play some other device. */
	public volatile UUID service = SERVICE;
	private final Handler stack = new Handler(Looper.getMainLooper());
	private static final ExecutorService ACKS = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "gatt-write-ack");
		thread.setDaemon(true);
		return thread;
	});
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private volatile boolean discovered;

	protected GattDevice(Context context, String address, String name) {
		device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
				.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Bytes the app wrote to the write characteristic, in the pieces it wrote them. */
	protected abstract void onWrite(byte[] bytes);

	private synchronized void accept(BluetoothGatt newGatt) {
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		BluetoothGattService service = new BluetoothGattService(this.service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		gatt = newGatt;
		app = shadow.getGattCallback();
		discovered = false;
		final BluetoothGattCallback appCallback = app;
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				later(g, () -> appCallback.onConnectionStateChange(g, status, state));
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				later(g, () -> {
					appCallback.onServicesDiscovered(g, status);
					discovered = true;
				});
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				if (c.getUuid().equals(WRITE) && shadowOf(g).isConnected() && !shadowOf(g).isClosed()) {
					onWrite(c.getValue().clone());
				}
				shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
				ACKS.execute(() -> {
					shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
					if (!shadowOf(g).isClosed()) {
						appCallback.onCharacteristicWrite(g, c, status);
					}
				});
			}
		});
		shadow.notifyConnection(device.getAddress());
	}

	private void later(BluetoothGatt g, Runnable call) {
		stack.post(() -> {
			if (!shadowOf(g).isClosed()) {
				call.run();
			}
		});
	}

	/** True while the app holds an open link to this device with its services discovered. */
	public synchronized boolean isConnected() {
		return gatt != null && discovered && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
	}

	/** Notifies the app, 20 bytes at a time; nothing goes out without a link. */
	protected synchronized boolean notifyApp(byte[] bytes) {
		if (!isConnected()) {
			return false;
		}
		for (int i = 0; i < bytes.length; i += 20) {
			byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
			notify.setValue(piece);
			// The app hears each piece inside this call, on the caller's thread; the real
			// Bluetooth stack delivers notifications asynchronously.
			app.onCharacteristicChanged(gatt, notify, piece);
		}
		return true;
	}

	/** The device drops the link (switched off, out of range): the app hears DISCONNECTED. */
	public synchronized void dropLink() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}
	}
}
