package org.britevel.core.drone.profiles;

/**
 * Per-vehicle settings profile; the app loads none (Prefs.loadVehicleProfile returns null).
 */
public class VehicleProfile {
}
