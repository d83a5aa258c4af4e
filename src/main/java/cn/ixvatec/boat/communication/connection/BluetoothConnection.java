/*
 * Carries MAVLink traffic over a Bluetooth Low Energy serial service. run calls openConnection,
 * which waits two seconds, reads the device address from the default preferences and starts a GATT
 * connection whose events all arrive in mGattCallback. On connect the callback starts service
 * discovery and tells the listener. Discovery then subscribes to the read characteristic and
 * stores writeChar. Received bytes are either appended to radioStr for getBuffer (radio mode) or
 * passed to handleData. Outgoing buffers are cut into 20-byte writes, each one paced by the
 * writeDone semaphore that onCharacteristicWrite releases.
 */
package cn.ixvatec.boat.communication.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class BluetoothConnection extends MAVLinkConnection {
	private static final String BLUE = "BLUETOOTH";
	/**
	 * Null until openConnection has called connectGatt, so resetConnection checks it before
	 * closing.
	 */
	BluetoothGatt gatt;

	/**
	 * A missing adapter is only logged, so a later openConnection on such a device fails at
	 * getRemoteDevice.
	 */
	public BluetoothConnection(Context parentContext, boolean isRadio) {
		super(parentContext, isRadio);
		final BluetoothManager mBluetoothManager = (BluetoothManager) parentContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.d(BLUE, "Null adapters");
		}
	}

	private BluetoothAdapter mBluetoothAdapter;

	@Override
	@SuppressLint("NewApi")
	public void openConnection() throws IOException {
		// Closing the link during the two-second wait interrupts it, and no connect is made.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		String mDeviceAddress = PreferenceManager
				.getDefaultSharedPreferences(parentContext).getString(
						"pref_bluetooth_device_address", null);
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(mDeviceAddress);
		// autoConnect is false, so this makes one direct attempt rather than waiting for the
		// device to appear.
		gatt = device.connectGatt(parentContext, false, mGattCallback);
	}

	/**
	 * Sets up the link and returns; data then reaches this class only through mGattCallback, not
	 * through a read loop.
	 */
	@Override
	public void run() {
		try {
			openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing; received bytes come in through onCharacteristicChanged instead.
	 */
	@Override
	public void readDataBlock() throws IOException {

	}

	// Synchronized: the pieces of one buffer go out together, not between those of another thread.
	@Override
	public synchronized void sendBuffer(byte[] buffer) throws IOException {
		// Buffers sent before onServicesDiscovered has set writeChar are dropped without error.
		if (writeChar != null) {
			// Writes go out in chunks of at most 20 bytes
			if (buffer.length > 20) {
				byte[] sBuffer = new byte[20];
				// For 45 bytes, iMax is 2, so bytes 0-19 and 20-39 go out in the loop, and a final
				// 5-byte chunk starts at i*20 = 40.
				int iMax = buffer.length / 20;
				int i = 0;
				for (i = 0; i < iMax; i++) {
					System.arraycopy(buffer, i * 20, sBuffer, 0, sBuffer.length);
					write(sBuffer);
				}
				sBuffer = new byte[buffer.length % 20];
				System.arraycopy(buffer, i * 20, sBuffer, 0, sBuffer.length);
				write(sBuffer);
			} else {
				write(buffer);
			}
		}
	}

	// The stack takes one write at a time and refuses the next while one is pending, so each write
	// waits (at most a second) until onCharacteristicWrite has acknowledged the one before.
	private final Semaphore writeDone = new Semaphore(1);

	private void write(byte[] value) {
		try {
			// The return value is ignored, so if no acknowledgment comes within a second the write
			// goes ahead anyway.
			writeDone.tryAcquire(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		writeChar.setValue(value);
		// A refused write gets no onCharacteristicWrite, so the permit is given back here or the
		// next write would wait the full second.
		if (!gatt.writeCharacteristic(writeChar)) {
			writeDone.release();
		}
	}

	@Override
	public void closeConnection() throws IOException {
		// Interrupting first ends a pending openConnection wait before the GATT link is torn down.
		interrupt();
		resetConnection();
		Log.d(BLUE, "## BT Closed ##");
	}

	private void resetConnection() throws IOException {
		connected = false;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	/**
	 * Does nothing; the device address is read directly in openConnection.
	 */
	@Override
	public void getPreferences(SharedPreferences prefs) {

	}

	/**
	 * Looked up in onServicesDiscovered: one service, with one characteristic to subscribe to and
	 * one to write to.
	 */
	static String service_uuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
	static String write_uuid = "0000ffe3-0000-1000-8000-00805f9b34fb";
	static String read_uuid = "0000ffe2-0000-1000-8000-00805f9b34fb";
	String radioStr = "";
	// Guards radioStr, which the callback thread appends to while getBuffer reads and clears it.
	private final Object radioLock = new Object();

	/**
	 * The argument is ignored. Returns everything accumulated since the last call and clears it,
	 * giving an empty array when nothing has arrived.
	 */
	@Override
	public byte[] getBuffer(byte[] readData) throws IOException {
		synchronized (radioLock) {
			byte[] data = radioStr.getBytes();
			radioStr = "";
			return data;
		}
	}

	/**
	 * Set only by onServicesDiscovered; sendBuffer checks it before every send.
	 */
	BluetoothGattCharacteristic writeChar = null;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i("isConnect", "onConnectionStateChange");
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
				// The listener hears of the connection before discovery finishes, so early sends
				// are dropped until writeChar is set.
				listener.onConnect();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				listener.onDisconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.i("isConnect", "onServicesDiscovered");
			BluetoothGattService service = gatt.getService(UUID.fromString(service_uuid));
			// A device without the serial service can't carry the link, so it is dropped.
			if (service == null) {
				listener.onDisconnect();
				return;
			}
			BluetoothGattCharacteristic readChar = service.getCharacteristic(UUID.fromString(read_uuid));
			// Asks the stack to deliver changes of readChar to onCharacteristicChanged.
			gatt.setCharacteristicNotification(readChar, true);
			BluetoothGattService writeService = gatt.getService(UUID.fromString(service_uuid));
			writeChar = writeService.getCharacteristic(UUID.fromString(write_uuid));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The packet and its length go into the inherited fields before the mode check.
			readData = characteristic.getValue();
			iavailable = readData.length;
			if (isRadio) {
				synchronized (radioLock) {
					radioStr += new String(readData);
				}
				Log.i("myLog", "length value=" + new String(radioStr) + "\n");
				return;
			}
			handleData();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			writeDone.release();
		}
	};
}
