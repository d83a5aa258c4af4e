/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> mapPolylines;
	private List<LatLng> points;
	private final int color;

	public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
		this.mapPolylines = mapPolylines;
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
	}

	/**
	 * A copy: editing it changes nothing until it is passed to setPoints.
	 */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		mapPolylines.remove(this);
	}
}
