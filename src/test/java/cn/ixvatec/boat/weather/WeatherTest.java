/*
 * Checks the weather screens end to end under Robolectric: setUp saves two pointers in the app's
 * database and selects the Google map, openWeatherMap reaches the map from the main screen's
 * weather button, and tap clicks a marker's info window to get the forecast Intent. The app's
 * plain HTTP is routed through the http.proxyHost and http.proxyPort system properties, either to
 * a local WeatherServer, to a port just closed, or to a socket that never answers. tearDown clears
 * those properties so that no test inherits another's proxy. openForecast waits for the fetch to
 * close the progress dialog before the screen's text and pictures are read.
 */
package cn.ixvatec.boat.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvatec.boat.MainActivity;
import cn.ixvatec.boat.MainActivity_;
import cn.ixvatec.boat.R;
import cn.ixvatec.boat.WeatherActivity1_;
import cn.ixvatec.boat.WeatherActivity2_;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.communication.service.WeatherService;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.fragment.WeatherMapFragment;
import cn.ixvatec.boat.map.content.MapAplication;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.weather.WeatherServer;

/** Weather map of the saved pointers, then the forecast of one over HTTP (stand-in server). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * These are the four forecast picture views, today first; each must hold a drawable after a
	 * good fetch and none after a failed one.
	 */
	private static final int[] PICS = {R.id.weather_0_pic, R.id.weather_1_pic, R.id.weather_2_pic, R.id.weather_3_pic};
	private WeatherServer server;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Both the stored preference and the application's mapUser field are set, so the app sees
		// the same map choice whichever one it reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_map_user", "0").commit();
		((MyApplication) app).mapUser = MapAplication.MapUser.GOOGLEMAP;
		// one in China (the map holds it offset, GCJ-02), one outside
		savePointer(app, "Reef", 31.2, 121.5, 5);
		// Depths 5 and 25 give the two pointers different marker icons.
		savePointer(app, "Bank", -33.9, 18.4, 25);
	}

	@After
	public void tearDown() {
		// Proxy properties are JVM-wide, so if left set they would steer the next test's HTTP.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void mapMarksPointersAndTapShowsForecast() throws Exception {
		useServer(true);
		GoogleMap map = openWeatherMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals(2, map.getCircles().size());
		// Icons follow depth: Reef at 5 gets pointer_1 and Bank at 25 gets pointer_3.
		assertEquals(R.drawable.ic_mark_pointer_1, marker(map, "Reef").getIcon().getResourceId());
		assertEquals(R.drawable.ic_mark_pointer_3, marker(map, "Bank").getIcon().getResourceId());
		// The Reef marker is drawn more than 1e-4 away from its stored latitude, yet the tap below
		// must still pass the stored coordinates.
		assertTrue(Math.abs(marker(map, "Reef").getPosition().latitude - 31.2) > 1e-4);

		Intent intent = tap(map, "Reef");
		assertEquals(WeatherActivity2_.class.getName(), intent.getComponent().getClassName());
		// The extras carry the saved 31.2 and 121.5, not the shifted marker position.
		assertEquals(31.2, intent.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(121.5, intent.getDoubleExtra("lon", 0), 1e-6);
		assertEquals("Reef", intent.getStringExtra("title"));

		Activity a = openForecast(intent);
		assertEquals("Reef", a.getTitle().toString());
		// A good fetch shows no toast.
		assertNull(ShadowToast.getLatestToast());
		LocalDate today = LocalDate.now();
		// The first line gives the position to two decimals with hemisphere letters, then today's
		// ISO date and English weekday, each followed by a tab.
		assertTrue(text(a, R.id.weather_0_descript).startsWith("Lat 31.20 N, Lon 121.50 E\n" + today + "\t" + week(today) + "\t"));
		// Readings are matched by pattern only: whole degrees with ℃, whole mph, humidity digits,
		// and a 3 or 4 digit hPa pressure.
		assertTrue(text(a, R.id.weather_currect_t).matches("-?\\d+℃"));
		assertTrue(text(a, R.id.weather_0_max_t).matches("-?\\d+℃"));
		assertTrue(text(a, R.id.weather_currect_wind).matches("\\d+mph"));
		assertTrue(text(a, R.id.weather_currect_hum).matches("\\d+"));
		assertTrue(text(a, R.id.weather_currect_p).matches("\\d{3,4}hPa"));
		int[][] days = {{R.id.weather_1_date, R.id.weather_1_week, R.id.weather_1_max_min_t},
				{R.id.weather_2_date, R.id.weather_2_week, R.id.weather_2_max_min_t},
				{R.id.weather_3_date, R.id.weather_3_week, R.id.weather_3_max_min_t}};
		for (int d = 1; d <= 3; d++) {
			assertEquals(today.plusDays(d).toString(), text(a, days[d - 1][0]));
			assertEquals(week(today.plusDays(d)), text(a, days[d - 1][1]));
			// Splitting "12℃/20℃" on ℃/ or ℃ gives 12 and 20, with the trailing empty part
			// dropped; the first value must not exceed the second.
			String[] t = text(a, days[d - 1][2]).split("℃/|℃");
			assertTrue(Integer.parseInt(t[0]) <= Integer.parseInt(t[1]));
		}
		for (int id : PICS) {
			assertNotNull(((ImageView) a.findViewById(id)).getDrawable());
		}
	}

	@Test
	public void withoutServerDialogClosesAndTipIsToasted() throws Exception {
		// The proxy points at a port that was just closed, so the fetch is refused.
		useServer(false);
		Activity a = openForecast(tap(openWeatherMap(), "Bank"));
		assertEquals(a.getString(R.string.weather_error_tip_1), ShadowToast.getTextOfLatestToast());
		// On failure the day fields stay empty and no picture is set.
		assertEquals("", text(a, R.id.weather_1_date));
		for (int id : PICS) {
			assertNull(((ImageView) a.findViewById(id)).getDrawable());
		}
	}

	@Test
	public void leavingBeforeTheForecastIsShownClosesTheDialog() throws Exception {
		// a server that takes the request but never answers, until it is closed below
		try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			// The fetch connects into the listen backlog, where nothing reads or answers, so it
			// hangs until the socket is closed.
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			Intent intent = tap(openWeatherMap(), "Bank");
			ActivityController<WeatherActivity2_> screen = Robolectric.buildActivity(WeatherActivity2_.class, intent).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ws is the screen's WeatherService field, kept so that onUnbind can be called after
			// the screen is gone.
			WeatherService service = ReflectionHelpers.getField(screen.get(), "ws");
			// Closing the socket makes the held fetch fail.
			held.close();
			// the fetch fails and posts its answer; the user leaves before it runs
			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 s for the failure to be posted to the main looper, without running it.
			while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			// The dialog is still up because the posted answer has not run yet.
			assertTrue(dialog.isShowing());
			screen.pause().stop().destroy();
			service.onUnbind(intent); // the phone unbinds its last client
			// Running the posted answer after destroy and unbind must leave the dialog dismissed.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	/** Points the app's plain HTTP at the stand-in, or at a port just closed. */
	private void useServer(boolean running) {
		// Port 0 lets the system pick a free port; the port is read before any stop so the closed
		// case can still point at it.
		server = WeatherServer.start(0);
		int port = server.getPort();
		if (!running) {
			// Once stopped, the port refuses connections.
			server.stop();
			server = null;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static void savePointer(Application app, String name, double lat, double lon, double depth) {
		PointerInfo p = new PointerInfo();
		p.setPointerName(name);
		p.setDate(new Date());
		p.setLatitude(lat);
		p.setLongitude(lon);
		p.setDepth(depth);
		((MyApplication) app).dbHelper.addPointer(p);
	}

	private static GoogleMap openWeatherMap() {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.button_weather).performClick();
		Intent toMap = shadowOf(main).getNextStartedActivity();
		FragmentActivity a = Robolectric.buildActivity(WeatherActivity1_.class, toMap).setup().get();
		// mapView is the fragment's own field, and the cast to MapView gives access to getMap.
		WeatherMapFragment f = (WeatherMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.weather_map_layout);
		return ((MapView) f.mapView).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// Fails, naming the title, when no marker has it.
		throw new AssertionError("no marker " + title);
	}

	private static Intent tap(GoogleMap map, String title) {
		map.performInfoWindowClick(marker(map, title));
		// The started Intent is read from the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the forecast screen and waits (at most 5 s) for the fetch to close its progress dialog. */
	private static Activity openForecast(Intent intent) throws InterruptedException {
		Activity a = Robolectric.buildActivity(WeatherActivity2_.class, intent).setup().get();
		// The dialog is taken just after setup; if it has already closed, the loop does not run.
		Dialog dialog = ShadowDialog.getLatestDialog(); // shown in onCreate (may close already in setup)
		long end = System.currentTimeMillis() + 5000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A dialog still showing after 5 s fails the test.
		assertFalse(dialog.isShowing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String week(LocalDate d) {
		// Gives the full English weekday, such as Monday, which is the form the screen shows.
		return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
	}
}
