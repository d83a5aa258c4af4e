/*
 * Drives the main screen built from MainActivity_ and checks which screen each action starts,
 * using the intents the Robolectric shadow records. clickAndGetStarted clicks a view and returns
 * the class name of the next started activity, or null if none was started. Each call consumes
 * that recorded intent, so consecutive clicks in one test are checked independently.
 */
package cn.ixvatec.boat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.map.content.MapAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's four buttons, the missing-map-provider tip, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private String clickAndGetStarted(MainActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A click that starts nothing yields null rather than an exception, which the tip test
		// relies on.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// These four expectations hold only while the application's default map user is not NONE,
		// the case the next test covers.
		assertEquals(ContentActivity.class.getName(), clickAndGetStarted(activity, R.id.button_map_show));
		assertEquals(ManagerPointerActivity_.class.getName(), clickAndGetStarted(activity, R.id.button_pointer_manager));
		assertEquals(SettingActivity_.class.getName(), clickAndGetStarted(activity, R.id.button_connect));
		assertEquals(WeatherActivity1_.class.getName(), clickAndGetStarted(activity, R.id.button_weather));
	}

	@Test
	public void withoutMapProviderMapAndWeatherShowTheTip() {
		MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		((MyApplication) activity.getApplication()).mapUser = MapAplication.MapUser.NONE;
		String tip = activity.getString(R.string.google_tip);
		assertNull(clickAndGetStarted(activity, R.id.button_map_show));
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		// Clearing the recorded toasts keeps the weather check from passing on the map button's
		// toast.
		ShadowToast.reset();
		assertNull(clickAndGetStarted(activity, R.id.button_weather));
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyingTheMainScreenStartsExit() {
		ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
		// The activity passes through pause and stop before destroy, as the lifecycle requires;
		// the exit intent is then read from the destroyed activity's shadow.
		controller.pause().stop().destroy();
		Intent exit = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		// Masking the flags checks that CLEAR_TOP is set while ignoring any other flags on the
		// intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
