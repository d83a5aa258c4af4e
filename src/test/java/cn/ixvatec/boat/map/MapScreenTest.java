/*
 * Robolectric tests of the map screen, each opening ContentActivity the way a user does, through
 * MainActivity_'s map button. Most tests then feed MAVLink messages into the application as if the
 * boat had sent them, and check the resulting markers, polylines, camera, speech, toasts and the
 * messages the app sends back to the simulated boat. The helpers share the controller, activity
 * and map fields that open sets, so open must come first. connect also needs the screen open. Each
 * helper idles the main looper after acting, so posted work has run before the next assertion.
 * close resets the static run flag, drops the link and joins the joystick's reader threads, so no
 * state or late toast reaches the next test.
 */
package cn.ixvatec.boat.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.*;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import cn.ixvatec.boat.*;
import cn.ixvatec.boat.app.TestMyApplication;
import cn.ixvatec.boat.deeper.DeeperView;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.fragment.*;
import cn.ixvatec.boat.map.content.MapAplication;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.ardupilotmega.*;
import com.actionbarsherlock.view.ActionProvider;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubs.boat.Boat;

/** The map screen, opened from the main screen's map button. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	/**
	 * Set by open; close tears the screen down only when it is non-null.
	 */
	ActivityController<ContentActivity> controller;
	ContentActivity activity;
	TestMyApplication app = (TestMyApplication) RuntimeEnvironment.getApplication();
	/**
	 * The simulated boat held by the test application; tests read what the app sent to it
	 * (received, last, target) and the parameter values it answers with (params).
	 */
	Boat boat = app.boat;
	GoogleMap map;

	/**
	 * commit writes synchronously, so the value is stored before the activity built next reads it.
	 */
	void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	void open() {
		open(true);
		// Reaches into MainMapFragment's mapView to get the GoogleMap the other helpers use; valid
		// only after the Google provider was chosen.
		map = ((MapView) ((MainMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_main_map)).mapView).getMap();
	}

	/** From the main screen's map button, with the Google stand-in or AMap. */
	void open(boolean google) {
		// "0" selects Google, "1" AMap; the application's mapUser field is set as well, so the
		// running application agrees with the stored preference.
		pref("pref_map_user", google ? "0" : "1");
		app.mapUser = google ? MapAplication.MapUser.GOOGLEMAP : MapAplication.MapUser.AMAP;
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.button_map_show).performClick();
		// The map button only records an intent; building ContentActivity from that intent gives
		// the screen whatever extras the main screen put in it.
		controller = Robolectric.buildActivity(ContentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void close() throws Exception {
		// isRun is static, so a simulation run started by one test would otherwise carry into the
		// next; both the flag and the client's run mode are cleared.
		if (SettingFragment.isRun) {
			SettingFragment.isRun = false;
			app.drone.MavClient.setModeRun(false);
		}
		// the joystick's parameter reader outlives the screen and toasts when done: drop the link
		// so it stops, and wait for it, so its toast can't land in a later test
		boat.dropLink();
		idle();
		// controller stays null if open failed before building the screen.
		if (controller != null) controller.pause().stop().destroy();
		// Matching on the name prefix also catches HandShackView's nested and anonymous thread
		// classes (names such as HandShackView$1); join blocks until each one ends.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(cn.ixvatec.boat.view.HandShackView.class.getName())) t.join();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so handlers posted by the code under test
		// finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a private field inherited
		// from a superclass would throw NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms, idling the main looper between polls, for at most 6 seconds.
		for (long end = System.currentTimeMillis() + 6000; !done.call() && System.currentTimeMillis() < end; idle())
			Thread.sleep(10);
		// Evaluated once more, so a condition that became true on the last idle still passes, and
		// a timeout fails the test.
		assertTrue(done.call());
	}

	/** The control bar's connect button, then the boat's row in the device list. */
	void connect() throws Exception {
		activity.findViewById(R.id.connect_device).performClick();
		idle();
		// The connect button shows a device list dialog; every row whose text contains the boat's
		// address is clicked.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).toString().contains(Boat.ADDRESS)) shadowOf(list).performItemClick(i);
		waitFor(() -> app.drone.MavClient.isConnected());
		// Cleared so later toast checks see only toasts raised after the connection.
		ShadowToast.reset();
	}

	void toast(int text) throws Exception {
		// Cleared after matching, so a second call for the same text needs a new toast.
		waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	PopupWindow longPress(double lat, double lon) {
		map.performLongClick(new LatLng(lat, lon));
		return shadowOf(app).getLatestPopupWindow();
	}

	void ok() {
		// Idling first lets a dialog that is shown from posted work exist before its button is
		// clicked.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	void feed(MAVLinkMessage msg) {
		// Delivered through notifyReceivedData, the same entry point as data received over the
		// link.
		app.notifyReceivedData(msg);
		idle();
	}

	void gps(double lat, double lon) {
		msg_gps_raw_int m = new msg_gps_raw_int();
		m.fix_type = 3;
		m.satellites_visible = 9;
		// Degrees times 1e7 as integers: 47.0006 becomes 470006000.
		m.lat = (int) Math.round(lat * 1e7);
		m.lon = (int) Math.round(lon * 1e7);
		feed(m);
	}

	void sysStatus(int depthCm, int temCenti, int milliVolts) {
		msg_sys_status s = new msg_sys_status();
		// Depth in centimetres, temperature in hundredths of a degree and battery in millivolts go
		// into these fields; sysStatus(250, 1850, 12000) shows "2.50", "18.5" and "12.0v".
		s.errors_comm = (short) depthCm;
		s.errors_count2 = (short) temCenti;
		s.voltage_battery = (short) milliVolts;
		feed(s);
	}

	void yaw(double degrees) {
		msg_attitude att = new msg_attitude();
		// The message carries radians: 90 degrees is sent as about 1.5708.
		att.yaw = (float) Math.toRadians(degrees);
		feed(att);
	}

	void pointer(double lat, double lon) {
		PointerInfo p = new PointerInfo();
		p.setPointerName("spot");
		p.setDate(new Date());
		p.setLatitude(lat);
		p.setLongitude(lon);
		p.setDepth(12);
		// Stored straight into the database, so the pointer's marker already exists when the
		// screen opens; a test must call this before open.
		app.dbHelper.addPointer(p);
	}

	Marker marker(String title) {
		// First marker with that title, or null when none has it.
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle())) return m;
		return null;
	}

	int icon(Marker m) {
		return m.getIcon().getResourceId();
	}

	String spoken() {
		// Speech comes from the most recently created TextToSpeech; the shutdown check catches a
		// screen whose engine was closed, as when it is opened a second time. Null means nothing
		// has been spoken yet.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertFalse(shadowOf(tts).isShutdown());
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void gpsMovesBoatAndExtendsTrack() {
		pref("pref_path_size", "1");
		open();
		gps(47.0, 8.0);
		Marker boat = marker("boat");
		// Seven fixes in all, 47.0000 to 47.0006 in steps of 0.0001; the boat marker ends on the
		// last one.
		for (int i = 1; i <= 6; i++) gps(47.0 + i * 1e-4, 8.0);
		assertEquals(new LatLng(47.0006, 8.0), boat.getPosition());
		gps(0, 0); // no fix: not a track point
		List<LatLng> track = map.getPolylines().get(0).getPoints();
		// pref_path_size 1 keeps the newest 5 points
		assertEquals(5, track.size());
		assertEquals(new LatLng(47.0002, 8.0), track.get(0));
		assertEquals(new LatLng(47.0006, 8.0), track.get(4));

		// The heading is applied on the next fix, which is why a gps call follows.
		yaw(30);
		gps(47.001, 8.0);
		assertEquals(30, boat.getRotation(), 1e-3);
		// The camera is moved away first so the back-to-boat button has to bring it back.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 1), 5));
		activity.findViewById(R.id.connected_back_boat).performClick();
		assertEquals(new LatLng(47.001, 8.0), map.getCameraPosition().target);
		// second mode: the map turns with the heading instead of the marker
		activity.findViewById(R.id.connected_switch_raw).performClick();
		assertEquals(0, boat.getRotation(), 0);
		gps(47.002, 8.0);
		assertEquals(30, map.getCameraPosition().bearing, 1e-3);
		assertEquals(new LatLng(47.002, 8.0), map.getCameraPosition().target);
	}

	@Test
	public void pointerInRangeGuidesAndWarns() {
		pref("pref_pointer_guide", "500");
		pref("pref_alart_distance", "20");
		pointer(47.0, 8.0);
		open();
		controller.pause().stop().destroy();
		open(); // the second opening of the screen must still speak
		Marker spot = marker("spot");
		assertEquals(R.drawable.ic_mark_pointer_2, icon(spot));
		// The warning circle takes its radius in metres from pref_alart_distance.
		assertEquals(20, map.getCircles().get(0).getRadius(), 0);
		for (int i = 0; i < 4; i++) gps(47.0, 8.002); // ~150 m east; lines rebuilt every 4th fix
		assertNull(spoken());
		// Polyline 0 is the track and polyline 1 the guide line from the boat to the pointer.
		assertEquals(2, map.getPolylines().size());
		List<LatLng> guide = map.getPolylines().get(1).getPoints();
		assertEquals(new LatLng(47.0, 8.002), guide.get(0));
		assertEquals(spot.getPosition(), guide.get(1));

		// 0.0001 degrees of longitude at latitude 47 is about 111320 × cos 47° × 0.0001 ≈ 7.6 m
		// from the pointer, inside the 20 m circle.
		gps(47.0, 8.0001);
		assertEquals(activity.getString(R.string.in_alart), spoken());
		gps(47.0, 8.0001);
		assertEquals(R.drawable.ic_mark_red_boat, icon(marker("boat")));
		gps(47.0, 8.002);
		assertEquals(R.drawable.ic_mark_boat, icon(marker("boat")));
		assertEquals(activity.getString(R.string.out_alart), spoken());

		// sound off in the control bar: the warning is a toast instead
		activity.findViewById(R.id.connected_sound).performClick();
		gps(47.0, 8.0001);
		assertEquals(activity.getString(R.string.in_alart), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void actionBarShowsTelemetry() throws Exception {
		open();
		// Private field, read by reflection; onCreateActionView builds the text views the checks
		// read.
		ActionProvider provider = (ActionProvider) field(activity, "statueActionProvider");
		provider.onCreateActionView();
		TextView[] t = (TextView[]) field(provider, "textViews");
		msg_radio r = new msg_radio();
		// (byte) 255 stores -1 in the signed field; the first text view shows it as "100%".
		r.rssi = (byte) 255;
		feed(r);
		msg_mission_item home = new msg_mission_item();
		home.x = 47.0f;
		home.y = 8.0f;
		feed(home);
		sysStatus(250, 1850, 12000);
		gps(47.001, 8.0);
		msg_vfr_hud hud = new msg_vfr_hud();
		hud.groundspeed = 2.5f;
		feed(hud);
		yaw(90);
		String[] dir = activity.getResources().getStringArray(R.array.direction);
		// Worked values: depth 250 cm gives "2.50", temperature 1850 gives "18.5", the fix at
		// 0.001 degrees north of home gives about 111.2 m, 12000 mV gives "12.0v", groundspeed
		// 2.5, and yaw 90 gives the third direction name.
		String[] want = { "100%", "2.50", "18.5", "9,3D", "111.2 m", "12.0v", "2.5", dir[2] + "(90.0)" };
		for (int i = 0; i < 8; i++) assertEquals(want[i], t[i].getText().toString());
		// low battery: the alarm sounds on the third low reading
		SoundPool pool = (SoundPool) field(app.soundPool, "pool");
		for (int i = 0; i < 2; i++) sysStatus(250, 1850, 5000);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.battery_alarm));
		sysStatus(250, 1850, 5000);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.battery_alarm));
	}

	@Test
	public void amapProviderStartsTheScreen() {
		// The AMap path leaves the map field unset, so this test checks only that the map fragment
		// shows after a fix.
		open(false);
		gps(47.0, 8.0);
		assertTrue(activity.findViewById(R.id.fragment_main_map).isShown());
	}

	@Test
	public void saveOpensPointerSaveWithPositionAndDepth() {
		open();
		Bitmap[] shot = new Bitmap[1];
		sysStatus(420, 2000, 12000);
		gps(47.5, 8.25);
		activity.findViewById(R.id.connected_save).performClick();
		// Registered after the click, so the assertion relies on the listener receiving the
		// snapshot already taken.
		app.setShotListener(b -> shot[0] = b); // the map's snapshot
		assertNotNull(shot[0]);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PointerSaveActivity_.class.getName(), next.getComponent().getClassName());
		PointerInfo p = (PointerInfo) next.getSerializableExtra("pointerInfo");
		assertArrayEquals(new double[] { 47.5, 8.25, 4.2, 20.0 },
				new double[] { p.getLatitude(), p.getLongitude(), p.getDepth(), p.getTem() }, 1e-6);
	}

	@Test
	public void sideMenuOpensItsScreens() throws Exception {
		open();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		shadowOf(activity).clickMenuItem(android.R.id.home); // the action bar's home button
		for (int k = 0; k < 30; k++) { // frames: the drawer slides in computeScroll, which drawing calls
			drawer.computeScroll();
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		ListView menu = (ListView) activity.findViewById(R.id.menu_list);
		Class<?>[] screens = { ManagerPointerActivity_.class, SettingActivity_.class, WeatherActivity1_.class };
		for (int i = 0; i < screens.length; i++) {
			// getView builds a fresh row view for each position; rows 0 to 2 start those screens
			// and row 3 starts the camera.
			menu.getAdapter().getView(i, null, menu).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		menu.getAdapter().getView(3, null, menu).performClick();
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(activity).getNextStartedActivity().getAction());
		new File(Environment.getExternalStorageDirectory(), "camera.jpg").createNewFile(); // the camera's part
		// Pausing and resuming stands for the return from the camera; the screen then offers the
		// photo through a chooser with ACTION_SEND.
		controller.pause().resume();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void simulationRunDrawsTheSonar() throws Exception {
		// Runs work left from starting the application before the run flag is set.
		idle();
		// Settings' run toggle, then back to the main screen and onto the map
		SettingFragment.isRun = true;
		app.drone.MavClient.setModeRun(true);
		open();
		DeeperView sonar = (DeeperView) activity.findViewById(R.id.draw_deeper);
		// At least two sonar readings are needed to compare their bottom depths.
		waitFor(() -> sonar.storeFishInfos.size() >= 2);
		assertTrue(sonar.storeFishInfos.get(1).bottomDepth > sonar.storeFishInfos.get(0).bottomDepth);
	}

	@Test
	public void longPressSetsHomeAndGoesHere() throws Exception {
		pointer(47.01, 8.01);
		open();
		assertNull(longPress(47.0, 8.0)); // not connected: no popup
		connect();
		// home at the boat without a GPS fix: the boat refuses
		longPress(47.0, 8.0).getContentView().findViewById(R.id.set_home_boat).performClick();
		toast(R.string.set_home_fail);
		longPress(47.0, 8.0).getContentView().findViewById(R.id.set_home_this).performClick();
		toast(R.string.set_home_success);
		waitFor(() -> marker("home") != null);
		assertEquals(new LatLng(47.0, 8.0), marker("home").getPosition());

		// 0.00315 degrees of latitude is about 0.00315 × 111.2 km ≈ 350 m, the distance shown in
		// the popup.
		PopupWindow popup = longPress(47.00315, 8.0); // ~350 m from home
		TextView distance = (TextView) popup.getContentView().findViewById(R.id.set_goto_here);
		assertEquals("(350m)", distance.getText().toString());
		assertEquals(Color.YELLOW, distance.getCurrentTextColor());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		popup.getContentView().findViewById(R.id.layout_goto_here).performClick();
		// The confirm dialog appears after posted work, so the test waits for a dialog other than
		// the one shown before.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ok();
		// target.x holds the latitude and target.y the longitude.
		assertEquals(47.00315, boat.target.x, 1e-5);
		assertEquals(R.drawable.ic_mark_goto, icon(marker("goal")));
		// a pointer's info window offers go-here too
		map.performInfoWindowClick(marker("spot"));
		ok();
		assertEquals(47.01, boat.target.x, 1e-5);
		assertEquals(8.01, boat.target.y, 1e-5);
	}

	MotionEvent touch(int action, float x, float y) {
		// Down time 0, event time now and meta state 0; only the action and the coordinates matter
		// to the views.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void joystickReadsRcParamsAndSendsOverrides() throws Exception {
		open();
		View stick = activity.findViewById(R.id.hand_shack);
		// Trim, minimum and maximum of both channels are fed before connecting, so the joystick
		// needs only RC1_REV from the boat.
		String[] known = { "RC1_MIN", "RC1_MAX", "RC1_TRIM", "RC2_MIN", "RC2_MAX", "RC2_TRIM" };
		for (String name : known) { // read before; RC1_REV is asked for once connected
			msg_param_value v = new msg_param_value();
			v.setParam_Id(name);
			v.param_value = boat.params.get(name);
			feed(v);
		}
		connect();
		waitFor(() -> stick.getVisibility() == View.VISIBLE);
		// The read request sent after connecting asks for RC1_REV.
		assertEquals("RC1_REV", boat.last(msg_param_request_read.class).getParam_Id());
		assertEquals(activity.getString(R.string.tip_hand), ShadowToast.getTextOfLatestToast());
		stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Five moves to the same point give the joystick several events before the last override
		// is read.
		for (int i = 0; i < 5; i++) stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 70));
		msg_rc_channels_override rc = boat.last(msg_rc_channels_override.class);
		// 40 px right, 30 px up of 75: RC1 1500 + 213 = 1713, reversed (RC1_REV 1) to 1287; RC2 1500 + 160
		assertEquals(1287, rc.chan1_raw);
		assertEquals(1660, rc.chan2_raw);
		int before = boat.received.size();
		stick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 70));
		List<MAVLinkMessage> sent = boat.received.subList(before, boat.received.size());
		// Releasing the stick sends six overrides in a row.
		assertEquals(6, sent.size());
		assertEquals(1500, ((msg_rc_channels_override) sent.get(2)).chan2_raw);
		// In MAVLink an override channel of 0 hands that channel back to the radio.
		assertEquals(0, ((msg_rc_channels_override) sent.get(5)).chan1_raw);
		// straight up, no sideways pixel: RC2 steers, RC1 stays at trim
		stick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		for (int i = 0; i < 5; i++) stick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 70));
		rc = boat.last(msg_rc_channels_override.class);
		assertEquals(1500, rc.chan1_raw);
		assertEquals(1660, rc.chan2_raw);
		stick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 70));
		boat.dropLink();
		waitFor(() -> stick.getVisibility() == View.GONE);
	}

	@Test
	public void sensitivityBarSendsCommand183() throws Exception {
		open();
		connect();
		View bar = activity.findViewById(R.id.seekbar_sensor);
		// x 5 is near the bar's top end, which the bar maps to 100%.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 0));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 0)); // top: 100%
		toast(R.string.set_home_success);
		msg_command_long cmd = boat.last(msg_command_long.class);
		// The command number and param1 are the values the top position produces.
		assertEquals(183, cmd.command);
		assertEquals(9, cmd.param1, 0);
	}
}
