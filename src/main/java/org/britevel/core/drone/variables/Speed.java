/*
 * Keeps the last ground speed, 0 before any reading, and fires SPEED after every set, even when
 * the value repeats.
 */
package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Ground speed (m/s) from VFR_HUD; SPEED fires on every reading.
 */
public class Speed extends DroneVariable {
	private double groundSpeed = 0;

	public Speed(Drone myDrone) {
		super(myDrone);
	}

	public double getGroundSpeed() {
		return groundSpeed;
	}

	public void setGroundSpeed(double groundSpeed) {
		// Stored before notifying, so listeners read the new speed.
		this.groundSpeed = groundSpeed;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SPEED);
	}
}
