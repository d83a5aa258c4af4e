/*
 * Drives the settings screen through Robolectric the way a user reaches it, from the main screen's
 * connect button. It checks preference summaries, the setup screen each entry starts, the USB
 * baud-rate dialog, compass and RC calibration against the Boat held by TestMyApplication, and the
 * telemetry radio's read and save. openSettings and click are the shared path: one builds the
 * screen, the other selects a preference by its adapter position and returns the Intent it
 * started. Each calibration test first checks the no-connection toast, then calls connectBoat,
 * which waits on real threads through waitFor while idling the paused main looper. Boat and
 * TelemetryRadio record what the app sends, so the assertions read their params, messages and
 * commands.
 */
package cn.ixvatec.boat.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvatec.boat.ImuActivity;
import cn.ixvatec.boat.MainActivity_;
import cn.ixvatec.boat.ParamsActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.RadioActivity_;
import cn.ixvatec.boat.SettingActivity_;
import cn.ixvatec.boat.TcActivity_;
import cn.ixvatec.boat.app.TestMyApplication;
import cn.ixvatec.boat.fragment.SettingFragment;
import cn.ixvatec.boat.view.ChannelView;

import com.IxbeNex.Messages.ardupilotmega.msg_raw_imu;
import com.IxbeNex.Messages.ardupilotmega.msg_rc_channels_raw;
import com.IxbeNex.Messages.ardupilotmega.msg_request_data_stream;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.boat.Boat;
import stubs.boat.TelemetryRadio;

/**
 * From the settings screen: summaries and entries, the USB baud rate, compass calibration
 * and RC calibration against the stand-in boat, the telemetry radio against the stand-in radio.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * These are the default shared preferences of the test application, the ones the app reads, so
	 * values committed here before a screen is built become its stored settings.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The settings screen as the app reaches it: the main screen's button_connect. */
	static SettingFragment openSettings() {
		// isRun is static, so a value left by an earlier test in the same JVM would carry over; it
		// is cleared before the main screen is built.
		SettingFragment.isRun = false;
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.button_connect).performClick();
		// The connect button starts the settings screen through an Intent that Robolectric only
		// records, so the settings activity is built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity settings = Robolectric.buildActivity(SettingActivity_.class, intent).setup().get();
		// Idling runs work posted to the paused main looper during setup, so the fragment is
		// attached before it is looked up in the content view.
		shadowOf(Looper.getMainLooper()).idle();
		return (SettingFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Clicks a preference as the framework does and returns the screen it starts. */
	static Intent click(SettingFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		// The screen's onItemClick takes the row position in its root adapter rather than the
		// preference, so order finds that position first; the view arguments are passed as null.
		fragment.getPreferenceScreen().onItemClick(null, null, order(fragment, preference), 0);
		// This is null when the click started no activity.
		return shadowOf(fragment.getActivity()).getNextStartedActivity();
	}

	/**
	 * Searches the root adapter by identity; a preference that is not listed there fails with an
	 * AssertionError naming its key.
	 */
	private static int order(SettingFragment fragment, Preference preference) {
		android.widget.ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + preference.getKey());
	}

	static String summary(SettingFragment fragment, String key) {
		CharSequence summary = fragment.findPreference(key).getSummary();
		// A preference with no summary gives null here rather than the string "null".
		return summary == null ? null : summary.toString();
	}

	@Test
	public void summariesFollowStoredValuesAndEntriesOpenTheSetupScreens() {
		// These values are committed before the screen is built, so the summaries read them when
		// the fragment loads.
		prefs().edit().putString("pref_alart_distance", "7").putString("pref_map_user", "0")
				.putString("pref_map_type", "2").putString("pref_alert_v", "6.1").commit();
		SettingFragment fragment = openSettings();
		assertEquals("7", summary(fragment, "pref_alart_distance"));
		// pref_pointer_guide is not stored, so 100 is shown; pref_connection_type is not stored
		// either and shows BLUETOOTH.
		assertEquals("100", summary(fragment, "pref_pointer_guide"));
		// The stored "2" is shown as its entry, Hybrid, not as the raw value.
		assertEquals("Hybrid", summary(fragment, "pref_map_type"));
		assertEquals("Google Maps", summary(fragment, "pref_map_user"));
		assertEquals("6.1", summary(fragment, "pref_alert_v"));
		assertEquals("BLUETOOTH", summary(fragment, "pref_connection_type"));

		// These are committed after the screen is open, and the summaries below change with no
		// rebuild, so the fragment must follow preference changes while it is shown.
		prefs().edit().putString("pref_path_size", "40").putString("pref_pointer_guide", "250")
				.putString("pref_map_type", "3").putString("pref_connection_type", "USB").commit();
		assertEquals("40", summary(fragment, "pref_path_size"));
		assertEquals("250", summary(fragment, "pref_pointer_guide"));
		assertEquals("Terrain", summary(fragment, "pref_map_type"));
		assertEquals("USB", summary(fragment, "pref_connection_type"));
		// None of these changes shows a toast; only the map-user change below does.
		assertNull(ShadowToast.getLatestToast());

		prefs().edit().putString("pref_map_user", "1").commit();
		assertEquals("AMap", summary(fragment, "pref_map_user"));
		// Switching pref_map_user from 0 to 1 renames the summary and also shows the
		// toast_tip_back text.
		assertEquals(fragment.getString(R.string.toast_tip_back), ShadowToast.getTextOfLatestToast());

		// Imu starts ImuActivity itself, while the other two entries start the generated
		// underscore classes.
		assertEquals(ImuActivity.class.getName(), click(fragment, "Imu").getComponent().getClassName());
		assertEquals(RadioActivity_.class.getName(), click(fragment, "Radio").getComponent().getClassName());
		assertEquals(TcActivity_.class.getName(), click(fragment, "TC").getComponent().getClassName());
	}

	@Test
	public void baudRatePickIsSaved() {
		// 115200 is stored before the dialog opens so that its checked row can be asserted.
		prefs().edit().putString("pref_usb_set", "115200").commit();
		Intent intent = click(openSettings(), "pref_usb_params");
		assertEquals(ParamsActivity_.class.getName(), intent.getComponent().getClassName());
		Activity params = Robolectric.buildActivity(ParamsActivity_.class, intent).setup().get();
		TextView shown = params.findViewById(R.id.connect_params_usb);
		assertEquals("115200", shown.getText().toString());

		params.findViewById(R.id.change_button).performClick();
		// The latest dialog is the one change_button just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog marks the stored rate: 115200 sits at position 3 of its list.
		assertEquals(3, dialog.getListView().getCheckedItemPosition());
		// Choosing position 1 selects 38400; after the looper idles, both the preference and the
		// shown text hold it.
		shadowOf(dialog.getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("38400", prefs().getString("pref_usb_set", null));
		assertEquals("38400", shown.getText().toString());
	}

	/**
	 * Polls a condition that work on other threads makes true: each round idles the main looper so
	 * their posted callbacks run, then sleeps 20 ms. After 25 s it fails with "timed out".
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 25000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle drains anything that was posted while the last check became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The boat link as the control bar opens it: the chosen address, then MAVLinkService connects. */
	static Boat connectBoat() {
		TestMyApplication app = (TestMyApplication) RuntimeEnvironment.getApplication();
		Boat boat = app.boat;
		// The address must be committed before the toggle, which connects to the chosen address.
		prefs().edit().putString("pref_bluetooth_device_address", Boat.ADDRESS).commit();
		app.drone.MavClient.toggleConnectionState();
		// Both ends must report connected, the Boat side and the app's MavClient.
		waitFor(() -> boat.isConnected() && app.drone.MavClient.isConnected());
		return boat;
	}

	/**
	 * Returns the value the Boat holds under name, which the app's parameter writes set.
	 */
	static float param(Boat boat, String name) {
		return boat.params.get(name);
	}

	@Test
	public void compassCalibrationWritesTheOffsetsOfTheSphereCentre() {
		Intent intent = click(openSettings(), "Imu");
		ActivityController<ImuActivity> controller = Robolectric.buildActivity(ImuActivity.class, intent).setup();
		ImuActivity imu = controller.get();
		imu.findViewById(R.id.imu_begin).performClick();
		// Without a link, the begin button only toasts toast_no_connect.
		assertEquals(imu.getString(R.string.toast_no_connect), ShadowToast.getTextOfLatestToast());

		Boat boat = connectBoat();
		// The 60 s countdown (a real sleep per second) is not run; its end is posted below.
		List<Runnable> countdown = new ArrayList<Runnable>();
		// AsyncTask work now goes into this list and is never run, so the countdown's background
		// part never executes; endCountdown posts its result instead.
		ShadowPausedAsyncTask.overrideExecutor(countdown::add);
		imu.findViewById(R.id.imu_begin).performClick();
		// Starting a run writes COMPASS_EXTERNAL 1 and COMPASS_ORIENT 8 before any sample arrives.
		assertEquals(1f, param(boat, "COMPASS_EXTERNAL"), 0);
		assertEquals(8f, param(boat, "COMPASS_ORIENT"), 0);
		int n = 40;
		for (int i = 0; i < n; i++) {
			// Samples lie on a sphere of radius 300 centred at (120, -80, 45): y steps evenly from
			// near 1 to near -1, r is the ring radius at that height, and a turns about 2.4
			// radians per sample. For i = 0, y = 0.975 and r ≈ 0.222, so the sample is (187, 213,
			// 45).
			double y = 1 - 2 * (i + 0.5) / n, r = Math.sqrt(1 - y * y), a = i * 2.39996;
			msg_raw_imu msg = new msg_raw_imu();
			msg.xmag = (short) Math.round(120 + 300 * r * Math.cos(a));
			msg.ymag = (short) Math.round(-80 + 300 * y);
			msg.zmag = (short) Math.round(45 + 300 * r * Math.sin(a));
			boat.send(msg);
		}
		// Idling delivers what the link posted, so imu.list holds all 40 samples.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n, imu.list.size());
		endCountdown(imu);
		assertEquals(imu.getString(R.string.imu_success), ShadowToast.getTextOfLatestToast());
		// The offsets are the negated sphere centre, (-120, 80, -45), within 1 to allow for the
		// rounding of the samples.
		assertEquals(-120, param(boat, "COMPASS_OFS_X"), 1);
		assertEquals(80, param(boat, "COMPASS_OFS_Y"), 1);
		assertEquals(-45, param(boat, "COMPASS_OFS_Z"), 1);
		// At the end of the run the data stream is requested at rate 2 again.
		assertEquals(2, boat.last(msg_request_data_stream.class).req_message_rate);

		// Too few samples: nothing written, failure shown.
		boat.params.put("COMPASS_OFS_X", 0f);
		// COMPASS_OFS_X was set to 0 just above, so any write by this run would show; no samples
		// are sent before the countdown ends.
		imu.findViewById(R.id.imu_begin).performClick();
		endCountdown(imu);
		assertEquals(imu.getString(R.string.imu_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, param(boat, "COMPASS_OFS_X"), 0);

		// Leaving the screen mid-run closes its dialog and stops the sampling at the raised rate.
		imu.findViewById(R.id.imu_begin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Destroying the screen mid-run and then idling must dismiss the progress dialog and leave
		// rate 2 as the last stream request.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(2, boat.last(msg_request_data_stream.class).req_message_rate);
	}

	/** Ends the calibration task with what its countdown ends with (countWriteParams). */
	private static void endCountdown(ImuActivity imu) {
		// mat is the activity's running calibration task; postResult hands it countWriteParams'
		// result as if the background work had returned it, and the idle then runs onPostExecute.
		AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(imu, "mat");
		ReflectionHelpers.callInstanceMethod(AsyncTask.class, task, "postResult",
				ClassParameter.from(Object.class, imu.countWriteParams()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rcCalibrationWritesTheMinAndMaxSeen() {
		Intent intent = click(openSettings(), "TC");
		ActivityController<TcActivity_> controller = Robolectric.buildActivity(TcActivity_.class, intent).setup();
		TcActivity_ tc = controller.get();
		tc.findViewById(R.id.tc_save).performClick();
		// Without a link, saving only toasts toast_no_connect.
		assertEquals(tc.getString(R.string.toast_no_connect), ShadowToast.getTextOfLatestToast());

		Boat boat = connectBoat();
		// Cycling the lifecycle after connecting makes the screen request its data stream with the
		// link up, and the boat sees stream 3 at rate 10.
		controller.pause().stop().start().resume();
		msg_request_data_stream request = boat.last(msg_request_data_stream.class);
		assertEquals(3, request.req_stream_id);
		assertEquals(10, request.req_message_rate);
		// Channel 1 sees 1500, 1020, 1980 and 1600, and channel 2 sees 1500, 1700, 1100 and 1400,
		// so their ranges are 1020 to 1980 and 1100 to 1700.
		int[][] sticks = { { 1500, 1500 }, { 1020, 1700 }, { 1980, 1100 }, { 1600, 1400 } };
		for (int[] stick : sticks) {
			msg_rc_channels_raw msg = new msg_rc_channels_raw();
			msg.chan1_raw = (short) stick[0];
			msg.chan2_raw = (short) stick[1];
			boat.send(msg);
			// Idling after each message has each reading handled before the next one is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ChannelView channel1 = (ChannelView) tc.findViewById(R.id.tc_channel_1);
		assertEquals(1020, channel1.getMin());
		assertEquals(1980, channel1.getMax());
		// Saving writes each channel's lowest and highest seen values as RCn_MIN and RCn_MAX.
		tc.findViewById(R.id.tc_save).performClick();
		assertEquals(1020, param(boat, "RC1_MIN"), 0);
		assertEquals(1980, param(boat, "RC1_MAX"), 0);
		assertEquals(1100, param(boat, "RC2_MIN"), 0);
		assertEquals(1700, param(boat, "RC2_MAX"), 0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void radioConnectShowsTheRadiosValuesAndSaveSendsTheChangedOnes() {
		TelemetryRadio radio = ((TestMyApplication) RuntimeEnvironment.getApplication()).radio;
		// Remote register 3 is set apart from the local one (26 against 25), so the screen must
		// show each side's own value.
		radio.remote[3] = 26;
		Intent intent = click(openSettings(), "Radio");
		RadioActivity_ activity = Robolectric.buildActivity(RadioActivity_.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.radio_connect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The connect button opens a device list as a DialogFragment tagged "Device selection
		// dialog".
		DialogFragment list = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("Device selection dialog");
		android.widget.ListView devices = ((AlertDialog) list.getDialog()).getListView();
		int item = 0;
		// Rows are scanned until one ends with the radio's address, and the position found is the
		// one clicked.
		while (!devices.getItemAtPosition(item).toString().endsWith(TelemetryRadio.ADDRESS)) {
			item++;
		}
		shadowOf(devices).performItemClick(item);
		// The values come in off the main thread; once the first local field is filled, the read
		// is treated as done.
		waitFor(() -> text(activity, R.id.radio_local_s1).length() > 0);
		assertEquals(activity.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
		// Field sN shows register N of each side, so s3 reads 25 locally and 26 remotely.
		String[] local = { "57", "64", "25", "20", "1" }, remote = { "57", "64", "26", "20", "1" };
		int[] localIds = { R.id.radio_local_s1, R.id.radio_local_s2, R.id.radio_local_s3, R.id.radio_local_s4,
				R.id.radio_local_s5 };
		int[] remoteIds = { R.id.radio_remote_s1, R.id.radio_remote_s2, R.id.radio_remote_s3, R.id.radio_remote_s4,
				R.id.radio_remote_s5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(local[i], text(activity, localIds[i]));
			assertEquals(remote[i], text(activity, remoteIds[i]));
		}

		((EditText) activity.findViewById(R.id.radio_local_s3)).setText("30");
		((EditText) activity.findViewById(R.id.radio_remote_s4)).setText("10");
		// Commands sent during the connect are cleared so that only what save sends is compared.
		radio.commands.clear();
		activity.findViewById(R.id.radio_save).performClick();
		// Save shows a progress dialog, and its closing marks the end of the exchange.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the two edited registers are sent, local ones with AT and remote ones with RT;
		// unchanged registers produce no command, and the list order must match exactly.
		assertEquals(java.util.Arrays.asList("ATS3=30", "RTS4=10", "AT&W", "RT&W", "ATZ"), radio.commands);
		// The radio stores each value at its register index: local 3 and remote 4.
		assertEquals(30, radio.storedLocal[3]);
		assertEquals(10, radio.storedRemote[4]);
		assertEquals(activity.getString(R.string.set_home_success), ShadowToast.getTextOfLatestToast());
	}
}
