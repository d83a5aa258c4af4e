/*
 * A dialog for choosing a Bluetooth device. It lists bonded devices first, then adds devices found
 * by an LE scan that runs from dialog creation until dismissal. Rows and addresses share one
 * index, so a tap finds its address by position. The address is saved to default preferences, the
 * dialog closes, and then the radio setup opens (OnRadio) or the boat link's connection is
 * toggled.
 */
package cn.ixvatec.boat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import cn.ixvatec.boat.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bonded Bluetooth devices and the LE devices found while it shows. The chosen address is
 * saved as pref_bluetooth_device_address, then the radio setup opens it (OnRadio) or the boat link
 * is connected.
 */
public class BTDeviceListFragment extends DialogFragment {

	/**
	 * Given by a caller that wants the chosen device opened by the radio setup instead of by the
	 * boat link.
	 */
	public interface OnRadio {
		void open();
	}

	private OnRadio onRadio;
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> adapter;
	/**
	 * Holds the same order as the adapter's rows, and is used both to skip duplicates and to look
	 * up the tapped row.
	 */
	private List<String> addresses = new ArrayList<String>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Fragments need a no-argument constructor for re-creation. This one leaves onRadio null, so a
	 * pick toggles the boat link.
	 */
	public BTDeviceListFragment() {
	}

	public BTDeviceListFragment(OnRadio onRadio) {
		this.onRadio = onRadio;
	}

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Results may come on a binder thread; the list is changed on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					addDevice(device);
				}
			});
		}
	};

	private void addDevice(BluetoothDevice device) {
		// Rows are matched by address, so a bonded device that the scan also reports, or a
		// repeated scan result, adds only one row.
		if (!addresses.contains(device.getAddress())) {
			addresses.add(device.getAddress());
			adapter.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(
				Context.BLUETOOTH_SERVICE)).getAdapter();
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
			addDevice(device);
		}
		// Scanning starts here and stops in onDismiss.
		bluetoothAdapter.startLeScan(scanCallback);
		return new AlertDialog.Builder(getActivity()).setAdapter(adapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = getActivity();
						// commit writes synchronously, so the address is stored before open or
						// toggleConnectionState runs.
						PreferenceManager.getDefaultSharedPreferences(activity).edit()
								.putString("pref_bluetooth_device_address", addresses.get(which))
								.commit();
						dismiss();
						if (onRadio != null) {
							onRadio.open();
						} else {
							((MyApplication) activity.getApplication()).drone.MavClient
									.toggleConnectionState();
						}
					}
				}).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Stops the scan started in onCreateDialog, whichever way the dialog was closed.
		bluetoothAdapter.stopLeScan(scanCallback);
		super.onDismiss(dialog);
	}
}
