/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A plain view holding one GoogleMap. Its saved state is the camera position.
 */
public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "com.google.android.gms.maps.MapView.camera";

	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (c != null) {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4])));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(KEY_CAMERA, new double[] { p.target.latitude, p.target.longitude,
				p.zoom, p.tilt, p.bearing });
	}

	// Nothing is loaded or animated, so there is nothing to start, stop or release.

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
