package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * The vehicle type (MAV_TYPE) from the heartbeat; TYPE fires when it changes.
 */
public class Type extends DroneVariable {
	public enum FirmwareType {
		ARDU_ROVER
	}

	/**
	 * Stays -1 until the first heartbeat. The first report therefore always fires TYPE, even when
	 * the type is 0.
	 */
	private int type = -1;

	public Type(Drone myDrone) {
		super(myDrone);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.TYPE);
		}
	}
}
