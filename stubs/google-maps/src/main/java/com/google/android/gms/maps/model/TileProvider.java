/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps.model;

/**
 * Whatever supplies an overlay's tiles; no tiles are drawn here.
 */
public interface TileProvider {
}
