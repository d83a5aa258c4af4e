package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Telemetry radio signal from the RADIO message's local RSSI (0..255) as a percentage.
 */
public class Radio extends DroneVariable {
	private int rssi = 0;

	public Radio(Drone myDrone) {
		super(myDrone);
	}

	public int getSignalStrength() {
		// Integer division: a reading of 204 gives 204 * 100 / 255 = 80, and 255 gives 100.
		return rssi * 100 / 255;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.RADIO);
	}
}
