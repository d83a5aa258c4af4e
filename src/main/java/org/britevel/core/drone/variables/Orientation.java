package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Heading in degrees (-180..180, 0 = north) from ATTITUDE; ATTIUTDE fires on every reading.
 */
public class Orientation extends DroneVariable {
	private double yaw = 0;

	public Orientation(Drone myDrone) {
		super(myDrone);
	}

	public double getYaw() {
		return yaw;
	}

	/**
	 * Takes degrees. ATTITUDE reports radians, so pi/2 must be converted to 90 before it is passed
	 * here.
	 */
	public void setYaw(double yaw) {
		this.yaw = yaw;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.ATTIUTDE);
	}
}
