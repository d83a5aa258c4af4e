package cn.ixvatec.boat.util;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.geoTools.GeoTools;

/**
 * Returns the distance in whole metres between two latitude and longitude points, computed by the
 * library's GeoTools, with a main method that prints one sample pair.
 */
public class DistanceUtil {

	public static int getDistance(double lat1, double lng1, double lat2,
			double lng2) {

		// The cast truncates toward zero, so 1234.9 m becomes 1234.
		return (int) GeoTools.getDistance(new Coord2D(lat1, lng1), new Coord2D(lat2, lng2)).valueInMeters();
	}

	public static void main(String[] args) {
		System.out.println(getDistance(23.152, 103.265, 21.151, 103.265));
	}
}
