/*
 * Exercises the boat link end to end under Robolectric. The test application supplies the boat and
 * the drone, and each test reaches the map screen through the main screen. Most tests connect
 * through the control bar's device list and wait until both ends report the link. They then either
 * feed MAVLink messages from the boat and check the drone's parts and the views, or click controls
 * and check what the boat received. idle runs the main looper's queued tasks, and the tests call
 * it after each click or message before asserting its effect.
 */
package cn.ixvatec.boat.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.ixvatec.boat.ContentActivity;
import cn.ixvatec.boat.MainActivity;
import cn.ixvatec.boat.MainActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.TestMyApplication;
import cn.ixvatec.boat.fragment.BTDeviceListFragment;

import com.IxbeNex.Messages.ApmModes;
import com.IxbeNex.Messages.ardupilotmega.*;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.britevel.core.drone.Drone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.boat.Boat;
import stubs.boat.UsbSerialPort;

/** The boat link (Bluetooth, and USB through ShadowUsbTransfers): connect the boat from the map screen's control bar, telemetry, return home. */
@RunWith(RobolectricTestRunner.class)
public class BoatLinkTest {
	/**
	 * The cast holds because Robolectric uses TestMyApplication here; boat and drone are read when
	 * JUnit creates the instance for each test.
	 */
	TestMyApplication app = (TestMyApplication) RuntimeEnvironment.getApplication();
	Boat boat = app.boat;
	Drone drone = app.drone;
	ContentActivity map;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 s plus idle time, running the main
		// looper each round so that posted work can finish; the final assertTrue fails the test if
		// done never becomes true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private int icon(int id) {
		// Compares the drawable resource the button's current image was created from, so icon
		// checks work on resource ids.
		return shadowOf(((ImageButton) map.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean controlsShown() {
		return map.findViewById(R.id.connected_layout).getVisibility() == View.VISIBLE;
	}

	/** The map screen, from the main screen's map button, with the Google stand-in map. */
	private void openMap() {
		// Storing "0" and making setMapUser re-read it lets the map button open the map screen
		// instead of showing the tip.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_map_user", "0").commit();
		app.setMapUser();
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.button_map_show).performClick();
		// Robolectric records the started intent without launching anything, so the intent is
		// replayed into a new ContentActivity.
		map = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The control bar's connect button, then the boat's row in the device list. */
	private void connect() throws InterruptedException {
		pickBoat();
		// Both ends must report the link before the controls are checked; the extra idle lets the
		// views react to the connection.
		waitFor(() -> drone.MavClient.isConnected() && boat.isConnected());
		idle();
		assertTrue(controlsShown());
		assertEquals(R.drawable.ic_button_connect, icon(R.id.connect_device));
	}

	private void pickBoat() {
		map.findViewById(R.id.connect_device).performClick();
		idle();
		BTDeviceListFragment dialog = (BTDeviceListFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_connect_device).getChildFragmentManager()
				.findFragmentByTag("Device selection dialog");
		ListView rows = ((AlertDialog) dialog.getDialog()).getListView();
		int row = 0;
		// Scans the rows for the one whose text contains the boat's address; if no row matches,
		// getItem eventually throws.
		while (!rows.getAdapter().getItem(row).toString().contains(Boat.ADDRESS)) {
			row++;
		}
		shadowOf(rows).performItemClick(row);
		// Picking the row must also store the address under pref_bluetooth_device_address.
		assertEquals(Boat.ADDRESS, PreferenceManager.getDefaultSharedPreferences(app)
				.getString("pref_bluetooth_device_address", null));
	}

	private void assertDisconnected() {
		// The app's link, the boat's side and the control bar must all be down at once.
		assertFalse(drone.MavClient.isConnected() || boat.isConnected() || controlsShown());
		assertEquals(R.drawable.ic_button_disconnect, icon(R.id.connect_device));
	}

	@Test
	public void connectAndDisconnectFromTheControlBar() throws Exception {
		openMap();
		connect();
		// the boat drops the link (out of range): the app closes its side and hides the controls
		boat.dropLink();
		idle();
		assertDisconnected();
		// Reconnecting after the drop checks that the link can be opened again; the next click on
		// the connect button, while connected, disconnects.
		connect();
		map.findViewById(R.id.connect_device).performClick();
		idle();
		assertDisconnected();
	}

	@Test
	public void aDeviceWithoutTheSerialServiceIsDropped() throws Exception {
		// The boat now offers a different service, so the app is expected to close the GATT and
		// stay disconnected.
		boat.service = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"); // some other BLE device
		openMap();
		pickBoat();
		// Waits until a GATT connection has been opened and then closed, so the check follows a
		// real connection attempt.
		waitFor(() -> !shadowOf(boat.device).getBluetoothGatts().isEmpty()
				&& shadowOf(shadowOf(boat.device).getBluetoothGatts().get(0)).isClosed());
		idle();
		assertDisconnected();
	}

	private long received(Class<?> kind) {
		// Counts the messages of one class that the boat has received so far.
		return boat.received.stream().filter(kind::isInstance).count();
	}

	@Test
	public void telemetryReachesTheDroneStateAndTheActionBar() throws Exception {
		openMap();
		connect();
		boat.sendHeartbeat();
		idle();
		// stream rates are asked for on the first heartbeat only
		long requests = received(msg_request_data_stream.class);
		assertTrue(requests > 0);
		boat.sendHeartbeat();
		idle();
		assertEquals(requests, received(msg_request_data_stream.class));

		msg_gps_raw_int gps = new msg_gps_raw_int();
		gps.fix_type = 3;
		gps.satellites_visible = 9;
		// Latitude and longitude are sent in degrees times 1e7, so GPS.setGpsState turns 225500000
		// into 22.55 and 1139400000 into 113.94; fix 3 with 9 satellites makes it store the
		// position.
		gps.lat = 225500000;
		gps.lon = 1139400000;
		boat.send(gps);
		msg_attitude attitude = new msg_attitude();
		// Yaw is sent in radians and expected back as 90 degrees, within 1e-4 because of float
		// rounding.
		attitude.yaw = (float) Math.toRadians(90);
		boat.send(attitude);
		msg_sys_status status = new msg_sys_status();
		// voltage_battery is in millivolts, so 12600 is expected as 12.6 V.
		status.voltage_battery = 12600;
		boat.send(status);
		msg_radio radio = new msg_radio();
		// RSSI 204 gives 204 * 100 / 255 = 80 in Radio.getSignalStrength, which exactly one view
		// must show as 80%.
		radio.rssi = (byte) 204;
		boat.send(radio);
		idle();
		assertEquals(12.6, drone.battery.getBattVolt(), 1e-9);
		assertEquals("3D", drone.GPS.getFixType());
		assertEquals(9, drone.GPS.getSatCount());
		assertEquals(22.55, drone.GPS.getPosition().getLat(), 1e-9);
		assertEquals(113.94, drone.GPS.getPosition().getLng(), 1e-9);
		assertEquals(90, drone.orientation.getYaw(), 1e-4);
		assertEquals(80, drone.radio.getSignalStrength());
		ArrayList<View> signal = new ArrayList<View>();
		map.getWindow().getDecorView().findViewsWithText(signal, "80%", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, signal.size());
	}

	@Test
	public void returnHomeToggleSendsSetModeAndItsIconFollowsTheHeartbeat() throws Exception {
		openMap();
		connect();
		boat.sendHeartbeat();
		idle();
		// The first heartbeat's mode shows the handle icon, the same icon the end of this test
		// ties to manual.
		assertEquals(R.drawable.ic_button_handle, icon(R.id.connected_go_back));
		map.findViewById(R.id.connected_go_back).performClick();
		idle();
		// The click sends RTL, but the icon keeps its old value until a heartbeat reports the new
		// mode.
		assertEquals(ApmModes.ROVER_RTL.getNumber(), boat.mode);
		assertEquals(R.drawable.ic_button_handle, icon(R.id.connected_go_back));
		boat.sendHeartbeat();
		idle();
		assertEquals(R.drawable.ic_button_back_home, icon(R.id.connected_go_back));
		map.findViewById(R.id.connected_go_back).performClick();
		idle();
		assertEquals(ApmModes.ROVER_MANUAL.getNumber(), boat.mode);

		// any other mode (AUTO, set on the boat) shows its icon and toggles to manual
		boat.mode = ApmModes.ROVER_AUTO.getNumber();
		boat.sendHeartbeat();
		idle();
		assertEquals(R.drawable.ic_button_auto, icon(R.id.connected_go_back));
		map.findViewById(R.id.connected_go_back).performClick();
		idle();
		assertEquals(ApmModes.ROVER_MANUAL.getNumber(), boat.mode);
		boat.sendHeartbeat();
		idle();
		assertEquals(R.drawable.ic_button_handle, icon(R.id.connected_go_back));
	}

	@Test
	public void usbLinkFromTheControlBar() throws Exception {
		// The boat now answers over a USB serial port, which attach hands to ShadowUsbTransfers.
		UsbSerialPort usb = new UsbSerialPort(boat);
		boat.link = usb;
		ShadowUsbTransfers.attach(usb);
		// The first entry of connect_method_list selects the USB connection here, and 115200 is
		// the baud rate the port must end up with.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_usb_set", "115200")
				.putString("pref_connection_type", app.getResources().getStringArray(R.array.connect_method_list)[0]).commit();
		openMap();
		map.findViewById(R.id.connect_device).performClick();
		// Only the app side is awaited here, unlike connect.
		waitFor(() -> drone.MavClient.isConnected());
		idle();
		assertTrue(controlsShown());
		assertEquals(R.drawable.ic_button_connect, icon(R.id.connect_device));
		assertEquals(115200, usb.baud);
		map.findViewById(R.id.connect_device).performClick();
		idle();
		assertDisconnected();
		// After the app disconnects, the boat's own send must also fail.
		assertFalse(boat.sendHeartbeat());
	}
}
