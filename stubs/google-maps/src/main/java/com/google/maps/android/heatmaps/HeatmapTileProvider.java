/*
 * Stand-in for the Google Maps Android utility library (maps-utils) heatmap, written for this
 * project: no tiles are drawn; the points and gradient are kept in memory.
 */
package com.google.maps.android.heatmaps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider implements TileProvider {
	private final List<LatLng> data;
	private final Gradient gradient;

	private HeatmapTileProvider(Builder builder) {
		data = builder.data;
		gradient = builder.gradient;
	}

	public static class Builder {
		private List<LatLng> data;
		private Gradient gradient;

		public Builder data(Collection<LatLng> latLngs) {
			if (latLngs.isEmpty()) {
				throw new IllegalArgumentException("No input points.");
			}
			data = new ArrayList<LatLng>(latLngs);
			return this;
		}

		public Builder gradient(Gradient gradient) {
			this.gradient = gradient;
			return this;
		}

		public HeatmapTileProvider build() {
			if (data == null) {
				throw new IllegalStateException("No input data: you must use .data before building");
			}
			return new HeatmapTileProvider(this);
		}
	}
}
