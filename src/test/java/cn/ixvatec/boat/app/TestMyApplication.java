package cn.ixvatec.boat.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.ixvatec.boat.communication.service.MAVLinkService;
import cn.ixvatec.boat.communication.service.RadioService;
import cn.ixvatec.boat.communication.service.WeatherService;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.boat.Boat;
import stubs.boat.TelemetryRadio;

/**
 * The phone's part under Robolectric, which picks this class up in place of MyApplication: it
 * starts the app's bound services and mounts external storage before the app binds to them, and
 * turns Bluetooth (LE) on with two bonded devices: the boat and the telemetry radio (stand-ins in stubs/boat).
 */
public class TestMyApplication extends MyApplication {
	public Boat boat;
	public TelemetryRadio radio;

	@Override
	public void onCreate() {
		// Everything in this method runs before super.onCreate, so the application starts with
		// storage mounted, services bound and Bluetooth on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register(MAVLinkService.class);
		register(RadioService.class);
		register(WeatherService.class);
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The boat and the radio must exist before the bonded set is built from their devices.
		boat = new Boat(this);
		radio = new TelemetryRadio(this);
		Set<BluetoothDevice> bonded = new HashSet<>();
		bonded.add(boat.device);
		bonded.add(radio.device);
		// The device list can only offer these two bonded devices.
		shadowOf(adapter).setBondedDevices(bonded);
		super.onCreate();
	}

	private void register(Class<? extends Service> serviceClass) {
		Intent intent = new Intent(this, serviceClass);
		// Each service is created once, here. Its binder is what the app receives when it binds
		// with an equal intent.
		Service service = Robolectric.buildService(serviceClass, intent).create().get();
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, serviceClass), service.onBind(intent));
	}
}
