/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> mapCircles;
	private final LatLng center;
	private final double radius;

	public Circle(CircleOptions options, List<Circle> mapCircles) {
		this.mapCircles = mapCircles;
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	/** In metres. */
	public double getRadius() {
		return radius;
	}

	public void remove() {
		mapCircles.remove(this);
	}
}
