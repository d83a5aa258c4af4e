/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Either a whole new camera position, or a new target and zoom that keep the current tilt and
 * bearing.
 */
public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		// Zoom is kept as given; a real map clamps it to its zoom range.
		return new CameraPosition(target, zoom, current.tilt, current.bearing);
	}
}
