/*
 * Runs the map screen. onCreate finds the map and sonar fragments, the joystick view and the
 * drawer, creates the action-bar telemetry provider, and fills the side menu. Between onStart and
 * onStop the screen listens to drone events and lends the drone to the provider, and connect or
 * disconnect events change what the joystick view shows. The OperateMap calls from the connection
 * fragment go on to the map fragment, the sonar fragment and, for sound, the provider. Later
 * lifecycle methods and callbacks use the fields without null checks, so they rely on onCreate
 * having set them.
 */
package cn.ixvatec.boat;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import cn.ixvatec.boat.action.StatueActionProvider;
import cn.ixvatec.boat.adapter.MenuAdapter;
import cn.ixvatec.boat.adapter.MenuAdapter.MenuTextPicture;
import cn.ixvatec.boat.fragment.ConnectDeviceFragment;
import cn.ixvatec.boat.fragment.DeeperFishFragment;
import cn.ixvatec.boat.fragment.MainMapFragment;
import cn.ixvatec.boat.view.HandShackView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.britevel.core.drone.DroneInterfaces.OnDroneListener;

/**
 * Map screen: map, control bar, sonar, joystick and side menu, with the telemetry in the action
 * bar.
 */
public class ContentActivity extends SuperActivity implements ConnectDeviceFragment.OperateMap, OnDroneListener {

	/**
	 * All six are assigned in onCreate and are used afterwards as if non-null.
	 */
	MainMapFragment mainMapFragment = null;
	DeeperFishFragment deeperFishFragment = null;
	HandShackView handShackView = null;
	StatueActionProvider statueActionProvider = null;
	MenuAdapter menuAdapter = null;
	DrawerLayout drawerLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run first, because SuperActivity sets myApplication and drone there and the
		// next line reads myApplication.
		super.onCreate(savedInstanceState);
		// The map fragment reads the speech helper when it is created by the layout below.
		myApplication.setInitSpeech(Locale.getDefault());
		setContentView(R.layout.activity_content);
		// The home button shown here is what onOptionsItemSelected uses to toggle the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainMapFragment = (MainMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_map);
		deeperFishFragment = (DeeperFishFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_deeper_fish);
		handShackView = (HandShackView) findViewById(R.id.hand_shack);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The provider gets the action bar's themed context so that its view is styled like the
		// bar it sits in.
		statueActionProvider = new StatueActionProvider(getSupportActionBar().getThemedContext());

		// Rows in the order MenuAdapter opens them: pointers, settings, weather, camera.
		List<MenuTextPicture> menus = new ArrayList<MenuTextPicture>();
		menus.add(new MenuTextPicture(R.drawable.ic_menu_pointer, getString(R.string.menu_pointer)));
		menus.add(new MenuTextPicture(R.drawable.ic_menu_setting, getString(R.string.menu_setting)));
		menus.add(new MenuTextPicture(R.drawable.ic_menu_weather, getString(R.string.menu_weather)));
		menus.add(new MenuTextPicture(R.drawable.ic_menu_camera, getString(R.string.menu_camera)));
		menuAdapter = new MenuAdapter(menus, this);
		((ListView) findViewById(R.id.menu_list)).setAdapter(menuAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One always-shown item hosts the provider, so the telemetry stays in the bar and never
		// moves into the overflow.
		MenuItem item = menu.add(R.string.app_name);
		item.setActionProvider(statueActionProvider);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home toggles the left-hand drawer: it closes the drawer if it is open and opens it
		// otherwise, and the tap is consumed.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Adding the listener here and removing it in onStop keeps drone events from reaching a
		// stopped screen.
		drone.events.addDroneListener(this);
		statueActionProvider.addDrone(drone);
		// The joystick view starts from the link's current state, because a CONNECTED event sent
		// before the listener was added is never seen here.
		handShackView.setDroneShow(drone, drone.MavClient.isConnected());
	}

	@Override
	protected void onResume() {
		super.onResume();
		menuAdapter.isOpenShare();
	}

	@Override
	protected void onStop() {
		// This undoes the two registrations made in onStart, in the same order.
		drone.events.removeDroneListener(this);
		statueActionProvider.removeDrone(drone);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// It is paired with the setInitSpeech call made in onCreate.
		myApplication.speechToastHelper.closeSpeech();
		super.onDestroy();
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		// Only link changes matter here, and every other event is ignored. On CONNECTED,
		// initWithDrone runs after the view has been told the drone is shown.
		switch (event) {
		case CONNECTED:
			handShackView.setDroneShow(drone, true);
			handShackView.initWithDrone();
			break;
		case DISCONNECTED:
			handShackView.setDroneShow(drone, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void switchModel(int index) {
		mainMapFragment.switchModel(index);
	}

	@Override
	public void cameraToBoat() {
		mainMapFragment.cameraBoat();
	}

	@Override
	public void setSoundEnable(boolean soundEnable) {
		// One sound switch reaches three places: the map's speech, the sonar's sound and the
		// battery sound in the action bar.
		mainMapFragment.setSpeechEnable(soundEnable);
		deeperFishFragment.setSoundEnable(soundEnable);
		statueActionProvider.setBatterySound(soundEnable);
	}

	@Override
	public void mapShot() {
		mainMapFragment.shotMap();
	}

	@Override
	public void clean() {
		// Only the sonar fragment is cleared, and the map is left as it is.
		deeperFishFragment.clean();
	}
}
