/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map. A null icon stands for the default pin. At most one marker of a map shows
 * its info window.
 */
public final class Marker {
	private final List<Marker> mapMarkers;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;
	private float rotation;
	private boolean visible = true;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		this.mapMarkers = mapMarkers;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void showInfoWindow() {
		for (Marker other : mapMarkers) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		mapMarkers.remove(this);
	}
}
