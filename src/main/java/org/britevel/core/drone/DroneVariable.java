package org.britevel.core.drone;

/**
 * A part of the drone's state; it reaches the drone (events, link, other parts) through myDrone.
 */
public class DroneVariable {
	/**
	 * Set once, in the constructor. The drone may still be under construction at that moment.
	 */
	protected Drone myDrone;

	public DroneVariable(Drone myDrone) {
		this.myDrone = myDrone;
	}
}
