/*
 * Keeps the last battery voltage, -1 before any reading, and fires BATTERY after every set,
 * whether or not the value changed.
 */
package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Battery voltage from SYS_STATUS; BATTERY fires on every reading.
 */
public class Battery extends DroneVariable {
	private double battVolt = -1;

	public Battery(Drone myDrone) {
		super(myDrone);
	}

	public double getBattVolt() {
		return battVolt;
	}

	public void setBattVolt(double battVolt) {
		// The value is stored before the event, so a listener calling getBattVolt sees the new
		// voltage.
		this.battVolt = battVolt;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.BATTERY);
	}
}
