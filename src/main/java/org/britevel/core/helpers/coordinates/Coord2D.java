/*
 * Holds the pair without range checks; there is no setter, so a coordinate never changes after
 * construction.
 */
package org.britevel.core.helpers.coordinates;

/**
 * A latitude/longitude pair in degrees.
 */
public class Coord2D {
	private double lat;
	private double lng;

	public Coord2D(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
