/*
 * Stand-in for the Google Maps Android utility library (maps-utils) heatmap, written for this
 * project: no tiles are drawn; the points and gradient are kept in memory.
 */
package com.google.maps.android.heatmaps;

public class Gradient {
	public final int[] mColors;
	public final float[] mStartPoints;

	public Gradient(int[] colors, float[] startPoints) {
		if (colors.length != startPoints.length) {
			throw new IllegalArgumentException("colors and startPoints should be same length");
		}
		if (colors.length == 0) {
			throw new IllegalArgumentException("No colors have been defined");
		}
		mColors = colors.clone();
		mStartPoints = startPoints.clone();
	}
}
