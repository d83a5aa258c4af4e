/*
 * Stand-in for Google Play services maps, written for this project: no map tiles are fetched or
 * drawn; the state the app sets is kept in memory.
 */
package com.google.android.gms.maps;

/**
 * The app sets no options; the map starts with the defaults of GoogleMap.
 */
public final class GoogleMapOptions {
}
