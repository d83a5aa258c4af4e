/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A plain linear mapping: the camera target sits at the centre of the view, and one pixel spans
 * 360 / (256 * 2^zoom) degrees in both directions (north up, bearing and tilt ignored).
 */
public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) * degreesPerPixel,
				camera.target.longitude + (point.x - width / 2.0) * degreesPerPixel);
	}
}
