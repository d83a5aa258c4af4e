/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
	private final List<TileOverlay> mapOverlays;
	private final TileProvider tileProvider;

	public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
		this.mapOverlays = mapOverlays;
		this.tileProvider = options.tileProvider;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public void remove() {
		mapOverlays.remove(this);
	}
}
