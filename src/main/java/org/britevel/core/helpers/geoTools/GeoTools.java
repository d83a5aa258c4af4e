/*
 * Computes the distance between two coordinates on a sphere of the mean earth radius and returns
 * it as a Length in metres.
 */
package org.britevel.core.helpers.geoTools;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.units.Length;

public class GeoTools {
	private static final double EARTH_RADIUS = 6371000; // mean radius in metres

	/**
	 * Great-circle (haversine) distance between two points.
	 */
	public static Length getDistance(Coord2D from, Coord2D to) {
		double lat1 = Math.toRadians(from.getLat());
		double lat2 = Math.toRadians(to.getLat());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(to.getLng() - from.getLng());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min(1, ...) keeps the asin argument in range when rounding pushes sqrt(a) just above 1;
		// two points one degree of latitude apart give about 111195 m.
		return new Length(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
	}
}
