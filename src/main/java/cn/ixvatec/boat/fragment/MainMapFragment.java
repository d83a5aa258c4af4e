/*
 * Draws a boat, its home point and saved pointers on a map, and drives them from drone events. GPS
 * events move the boat marker and extend a track line, and every fourth update redraws guidance
 * lines to nearby pointers. HOME and CONNECTED events place the home marker and rebuild the
 * pointer markers with distance-from-home labels. onStart loads the pointers and registers the
 * drone listener; onStop undoes both. The camera position and zoom are saved to preferences in
 * onDestroy and restored in onCreate.
 */
package cn.ixvatec.boat.fragment;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.entity.SuperMapFragment;
import cn.ixvatec.boat.map.MapEntity.CustomCamera;
import cn.ixvatec.boat.map.MapEntity.CustomCircleSources;
import cn.ixvatec.boat.map.MapEntity.CustomLatLng;
import cn.ixvatec.boat.map.MapEntity.CustomLine;
import cn.ixvatec.boat.map.MapEntity.CustomMarker;
import cn.ixvatec.boat.map.MapEntity.CustomMarkerCircle;
import cn.ixvatec.boat.map.MapEntity.CustomMarkerCircleSources;
import cn.ixvatec.boat.map.MapEntity.CustomMarkerSources;
import cn.ixvatec.boat.map.MapEntity.CustomPolylineSources;
import cn.ixvatec.boat.map.MapEntity.OnWindowClickListener;
import cn.ixvatec.boat.util.DistanceUtil;
import cn.ixvatec.boat.view.DialogBulider;
import cn.ixvatec.boat.view.MapRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.britevel.core.drone.DroneInterfaces.OnDroneListener;
import org.britevel.core.drone.variables.GPS;
import org.britevel.core.drone.variables.Home;
import org.britevel.core.helpers.coordinates.Coord2D;

public class MainMapFragment extends SuperMapFragment implements OnDroneListener,
		OnWindowClickListener, MapRelativeLayout.OnGotoHere {

	CustomMarker homeMarker = null;
	CustomMarkerCircle gotoMarker = null;
	CustomMarker boatMarker = null;
	CustomLine polyline = null;
	List<PointerInfo> pointers = new ArrayList<PointerInfo>();
	Map<Integer, CustomMarkerCircle> listMarkers = new HashMap<Integer, CustomMarkerCircle>();
	List<CustomLine> listPolylines = new ArrayList<CustomLine>();

	CustomLatLng latLngHome = null;

	/**
	 * Active GPS strategy: set to updateGpss[0] in initUpdateGps and replaced by switchModel.
	 * Every GPS event calls it, so it must be set before events arrive.
	 */
	private UpdateGPS currectUpdateGps = null;
	/**
	 * Icon the boat marker currently shows; changePicture compares it to decide which icon to
	 * toggle to.
	 */
	int currectRsId = R.drawable.ic_mark_boat;

	private DialogBulider dialogBulider = null;

	/**
	 * Counts in-circle GPS updates; the icon toggles each time it reaches 2, so the boat blinks
	 * once every two updates.
	 */
	int i = 0;

	/**
	 * True until the entry alert has been spoken; reset when the boat leaves every warning circle,
	 * so each new entry speaks once.
	 */
	boolean isFrist = true;

	int countGuide = 0;

	/**
	 * The home marker is drawn only when home is valid and the link is connected. Otherwise
	 * latLngHome stays null, getDistance returns -1, and pointer labels omit the home distance.
	 */
	public void init() {
		pointers = dbHelper.selectAllPointers();
		Home home = drone.home;
		if (home.isValid() && drone.MavClient.isConnected()) {
			updateHomePointer(home);
		} else {
			latLngHome = null;
			addPointers();
		}

	}

	/**
	 * latLngHome must be set first because updateAddHome, addPointers and updateHereDistance all
	 * read it.
	 */
	private void updateHomePointer(Home home) {
		latLngHome = new CustomLatLng(home.getCoord().getLat(), home
				.getCoord().getLng());
		updateAddHome();
		addPointers();
		updateHereDistance();
	}

	/**
	 * The map markers are removed as well as forgotten; the pointer list is reloaded from the
	 * database by init on the next onStart.
	 */
	public void clearPointers() {
		for (Integer id : listMarkers.keySet()) {
			CustomMarkerCircle mark = listMarkers.get(id);
			mark.remove();
		}
		listMarkers.clear();
		pointers.clear();
	}

	@Override
	public void onStart() {
		drone.events.addDroneListener(this);
		super.onStart();
		init();
		// Must follow init, because it looks up markers in listMarkers, which addPointers fills.
		updateCameraToPointer();
	}

	@Override
	public void onStop() {
		drone.events.removeDroneListener(this);
		super.onStop();
		clearPointers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
		View view = super.onCreateView(inflater, viewGroup, bundle);

		// Sets currectUpdateGps; without it the first GPS event would call through a null
		// reference.
		initUpdateGps();
		dialogBulider = new DialogBulider(getActivity());
		mapEntity.myWindowClickListener = this;

		return view;
	}

	private void initUpdateGps() {
		// Index 0 rotates the boat icon over a fixed camera; index 1 rotates the camera to the yaw
		// and leaves the boat unrotated. switchModel indexes this array, so only 0 and 1 are
		// valid.
		updateGpss = new UpdateGPS[] { new UpdateGPS() {

			@Override
			public void updateGps(CustomLatLng latLn, float yaw) {
				updateGpsBoatRaw(latLn, yaw);
			}
		}, new UpdateGPS() {

			@Override
			public void updateGps(CustomLatLng latLn, float yaw) {
				updateGpsMapRaw(latLn, yaw);
			}
		} };

		currectUpdateGps = updateGpss[0];
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		switch (event) {
		case GPS:
			GPS gps = drone.GPS;
			CustomLatLng latLn = new CustomLatLng(gps.getPosition().getLat(),
					gps.getPosition().getLng());
			float yaw = (float) drone.orientation.getYaw();
			currectUpdateGps.updateGps(latLn, yaw);

			updateLine(latLn);
			// countGuide goes 0, 1, 2, 3 over three updates, and the fourth draws the lines and
			// resets it.
			if (countGuide >= 3) {
				updateGuidanceLine(latLn);
				countGuide = 0;
			} else
				countGuide++;

			break;
		case HOME:
			Home myHome = drone.home;
			updateHomePointer(myHome);
			break;
		case CONNECTED:

			Home home = drone.home;
			// Unlike HOME, a CONNECTED event redraws home only when the drone reports a valid
			// home.
			if (home.isValid() && drone.MavClient.isConnected()) {
				updateHomePointer(home);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The first fix creates the marker and centres the camera on it. The rotation adds mapRotate
	 * so the heading stays right on a rotated map: mapRotate 30 and yaw 45 give 75.
	 */
	public void updateGpsBoatRaw(CustomLatLng latLng, float yaw) {

		if (boatMarker == null) {
			CustomMarkerSources markerSources = new CustomMarkerSources("boat",
					null, latLng, R.drawable.ic_mark_boat);
			boatMarker = mapEntity.addMarker(markerSources);

			mapEntity.moveCamera(latLng, level);
		}

		changePicture(latLng);
		boatMarker.setPosition(latLng);
		boatMarker.setRotation(mapRotate + yaw);
	}

	// Blinks the boat icon while it is inside a warning circle
	private void changePicture(CustomLatLng latLng) {
		// Each helper returns -1 outside its circle, so a value of 0 or more means the boat is
		// inside the goto circle or at least one pointer circle. Starting from the normal icon,
		// the second in-circle update shows red and two more show the blank icon.
		if (getPointerAddDistance(latLng) >= 0
				|| getGotoHereDistance(latLng) >= 0) {
			if (currectRsId == R.drawable.ic_mark_red_boat) {
				i++;
				if (i == 2) {
					boatMarker.setIcon(R.drawable.ic_mark_null_boat);
					currectRsId = R.drawable.ic_mark_null_boat;
					i = 0;
				}
			} else {
				i++;
				if (i == 2) {
					boatMarker.setIcon(R.drawable.ic_mark_red_boat);
					currectRsId = R.drawable.ic_mark_red_boat;
					i = 0;
				}
				if (isFrist) {
					if (speechToastHelper != null) {
						speechToastHelper.speechText(
								getString(R.string.in_alart), speechEnable);
					}
					isFrist = false;
				}
			}
		} else {
			// The exit alert plays only if the icon had changed from normal, which means the boat
			// had been inside a circle.
			isFrist = true;
			if (currectRsId != R.drawable.ic_mark_boat) {
				boatMarker.setIcon(R.drawable.ic_mark_boat);
				currectRsId = R.drawable.ic_mark_boat;

				if (speechToastHelper != null) {
					speechToastHelper.speechText(getString(R.string.out_alart),
							speechEnable);
				}
			}
		}
	}

	/**
	 * The camera turns to the yaw around the boat, so the marker is not rotated. switchModel
	 * zeroes any rotation left from the other mode.
	 */
	public void updateGpsMapRaw(CustomLatLng latLng, float yaw) {

		if (boatMarker == null) {
			CustomMarkerSources markerSources = new CustomMarkerSources("boat",
					null, latLng, R.drawable.ic_mark_boat);
			boatMarker = mapEntity.addMarker(markerSources);
		}

		changePicture(latLng);

		mapEntity.rotateCamera(latLng, yaw);
		boatMarker.setPosition(latLng);
	}

	/**
	 * Returns the distance to the first pointer within warnDistance, in list order rather than the
	 * nearest one. It returns -1 when none is that close or the list is empty.
	 */
	private float getPointerAddDistance(CustomLatLng latLn) {
		float distance;
		for (PointerInfo pointerInfo : pointers) {
			distance = DistanceUtil.getDistance(pointerInfo.getLatitude(),
					pointerInfo.getLongitude(), latLn.lat, latLn.lng);

			if (distance <= warnDistance) {
				return distance;
			}
		}

		return -1;
	}

	/**
	 * Takes part only after gotoHere has placed a goal marker.
	 */
	private float getGotoHereDistance(CustomLatLng latLn) {
		if (gotoMarker != null) {
			CustomLatLng myLatLng = gotoMarker.getPostion();

			float distance = DistanceUtil.getDistance(myLatLng.lat,
					myLatLng.lng, latLn.lat, latLn.lng);

			if (distance <= warnDistance) {
				return distance;
			}
		}

		return -1;
	}

	/**
	 * Creates the home marker once and only moves it afterwards. It is called only after
	 * latLngHome has been set.
	 */
	public void updateAddHome() {
		if (homeMarker == null) {
			CustomMarkerSources markerSources = new CustomMarkerSources("home",
					null, latLngHome, R.drawable.ic_marker_home);
			homeMarker = mapEntity.addMarker(markerSources);
		} else {
			homeMarker.setPosition(latLngHome);
		}
	}

	public void updateLine(CustomLatLng latLng) {
		// A 0,0 coordinate is skipped as having no fix. A numSize of 0 or less disables the track.
		// The first point creates the line and returns, and later points are appended.
		if (latLng.lat == 0.0 && latLng.lng == 0.0) {
			return;
		} else if (numSize > 0) {
			if (polyline == null) {
				CustomPolylineSources polylineSources = new CustomPolylineSources(
						new CustomLatLng[] { latLng }, 0xfffd693f, 5);
				polyline = mapEntity.addLine(polylineSources);
				return;

			} else {
				polyline.addPoint(latLng, numSize * 5);
			}
		}
	}

	/**
	 * Rebuilds every guidance line from scratch. Each pointer within needLine of the boat gets a
	 * yellow line from the boat to the pointer.
	 */
	public void updateGuidanceLine(CustomLatLng gpsLatLng) {
		for (int i = 0; i < listPolylines.size(); i++) {
			listPolylines.get(i).remove();
		}
		listPolylines.clear();

		CustomLatLng[] latLngs = new CustomLatLng[2];

		for (PointerInfo pointerInfo : pointers) {
			latLngs[0] = gpsLatLng;
			int distance = DistanceUtil.getDistance(pointerInfo.getLatitude(),
					pointerInfo.getLongitude(), gpsLatLng.lat, gpsLatLng.lng);

			if (needLine >= distance) {
				latLngs[1] = new CustomLatLng(pointerInfo.getLatitude(),
						pointerInfo.getLongitude());
				CustomPolylineSources polylineSources = new CustomPolylineSources(
						latLngs, 0xffeeee00, 5);
				CustomLine polyline = mapEntity.addLine(polylineSources);
				listPolylines.add(polyline);
			}
		}
	}

	public interface UpdateGPS {
		void updateGps(CustomLatLng latLn, float yaw);

	}

	private UpdateGPS[] updateGpss = new UpdateGPS[2];

	/**
	 * Removes the old markers first, so the repeated calls from init and every HOME event do not
	 * stack duplicates.
	 */
	public void addPointers() {

		if (listMarkers.size() > 0) {
			for (Integer id : listMarkers.keySet()) {
				CustomMarkerCircle mark = listMarkers.get(id);
				mark.remove();
			}
		}
		listMarkers.clear();

		for (PointerInfo pointerInfo : pointers) {

			int distance = getDistance(new CustomLatLng(pointerInfo
					.getLatitude(), pointerInfo.getLongitude()));

			String content = "";
			// getDistance gives -1 when home is unknown, so the label then shows only the depth. A
			// distance of exactly 0 also falls through to the depth-only label.
			if (distance > 0) {
				content = getString(R.string.param_home) + distance + "m\n"
						+ getString(R.string.pointer_depth)
						+ pointerInfo.getDepth() + "m";
			} else {
				content = getString(R.string.pointer_depth)
						+ pointerInfo.getDepth() + "m";
			}

			CustomLatLng latLng = new CustomLatLng(pointerInfo.getLatitude(),
					pointerInfo.getLongitude());
			CustomMarkerSources customMarkerSource = new CustomMarkerSources(
					pointerInfo.getPointerName(), content, latLng,
					getPointerIconId(pointerInfo.getDepth()));
			CustomCircleSources customCircleSource = new CustomCircleSources(
					latLng, warnDistance);
			CustomMarkerCircleSources customMarkerCircleSource = new CustomMarkerCircleSources(
					customCircleSource, customMarkerSource);

			// Markers are keyed by pointer id so updateCameraToPointer can find a pointer's
			// marker.
			listMarkers.put(pointerInfo.getId(),
					mapEntity.addMarkerCircle(customMarkerCircleSource));
		}
	}

	public void cameraBoat() {
		Coord2D coord2d = drone.GPS.getPosition();
		mapEntity.moveCamera(
				new CustomLatLng(coord2d.getLat(), coord2d.getLng()), level);
	}

	/**
	 * Resets the boat rotation and the camera so no tilt from the previous mode remains.
	 */
	public void switchModel(int switchNum) {
		if (boatMarker != null)
			boatMarker.setRotation(0.0f);

		mapEntity.correctCamera();
		currectUpdateGps = updateGpss[switchNum];
	}

	private boolean speechEnable = true;

	public void setSpeechEnable(boolean isEnable) {
		speechEnable = isEnable;
	}

	/**
	 * Opens the info window of the pointer passed in the launching intent, but only when the flags
	 * are exactly FLAG_ACTIVITY_CLEAR_TOP. Setting the flags to -1 stops the equality test from
	 * matching on later onStart calls.
	 */
	public void updateCameraToPointer() {
		Intent intent = getActivity().getIntent();
		int flag = intent.getFlags();
		PointerInfo pointerInfo = (PointerInfo) intent
				.getSerializableExtra("pointerInfo");

		if (pointerInfo != null && flag == Intent.FLAG_ACTIVITY_CLEAR_TOP ) {

			Set<Integer> ids = listMarkers.keySet();
			for (Integer id : ids) {
				if (pointerInfo.getId() == id) {
					CustomMarkerCircle markerCircle = listMarkers.get(id);
					markerCircle.showWindowInfo();
				}
			}
			intent.setFlags(-1);
		}
	}

	@Override
	public void onDestroy() {
		CustomCamera mc = mapEntity.getCamera();
		Editor edit = prefs.edit();
		// Values are stored as floats, so the coordinates lose precision between runs.
		edit.putFloat("lat", (float) mc.latLng.lat);
		edit.putFloat("lon", (float) mc.latLng.lng);
		edit.putFloat("zoom", mc.level);
		edit.commit();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On the first run nothing is stored, so the camera starts at 0,0 with zoom 0.
		double lat = prefs.getFloat("lat", 0);
		double lon = prefs.getFloat("lon", 0);
		float zoom = prefs.getFloat("zoom", 0);

		mapEntity.moveCamera(new CustomLatLng(lat, lon), zoom);
		// Routes the layout's goto requests to gotoHere.
		view.setOnGotoHere(this);
	}

	@Override
	public void onMarkerClick(CustomLatLng latLn, String name) {

		// The marker name is ignored; the dialog is built from the clicked position alone.
		dialogBulider.bulidGoto(drone, latLn, null);
	}

	@Override
	public void gotoHere(CustomLatLng latLng) {
		// Only one goal exists at a time. Its warnDistance circle also triggers the boat blinking
		// in changePicture.
		if (gotoMarker != null) {
			gotoMarker.remove();
		}
		CustomMarkerSources customMarkerSource = new CustomMarkerSources(
				"goal", null, latLng, R.drawable.ic_mark_goto);
		CustomCircleSources customCircleSource = new CustomCircleSources(
				latLng, warnDistance);
		CustomMarkerCircleSources customMarkerCircleSource = new CustomMarkerCircleSources(
				customCircleSource, customMarkerSource);
		gotoMarker = mapEntity.addMarkerCircle(customMarkerCircleSource);
	}

	public void updateHereDistance() {

		if (gotoMarker != null) {
			// The marker position is converted with convertToGps before the distance to home is
			// measured.
			CustomLatLng myLatLng = mapEntity.convertToGps(gotoMarker
					.getPostion());
			String content = getString(R.string.param_home)
					+ getDistance(myLatLng) + "m";
			gotoMarker.setContent(content);
		}
	}

	private int getDistance(CustomLatLng myLatLng) {
		// -1 means there is no home position, and addPointers relies on this to drop the home
		// distance from labels.
		int distance = -1;
		if (latLngHome != null) {
			distance = DistanceUtil.getDistance(myLatLng.lat, myLatLng.lng,
					latLngHome.lat, latLngHome.lng);
		}
		return distance;
	}
}
