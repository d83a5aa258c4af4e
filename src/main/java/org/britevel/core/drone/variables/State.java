package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ApmModes;

import org.britevel.core.MAVLink.MavLinkModes;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * The flight mode last reported by the heartbeat (UNKNOWN before the first one).
 */
public class State extends DroneVariable {
	private ApmModes mode = ApmModes.UNKNOWN;

	public State(Drone myDrone) {
		super(myDrone);
	}

	public ApmModes getMode() {
		return mode;
	}

	public void setMode(ApmModes mode) {
		// MODE fires only when the mode changes, so repeated heartbeats with the same mode fire
		// nothing.
		if (this.mode != mode) {
			this.mode = mode;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.MODE);
		}
	}

	/**
	 * Asks the boat for the mode; getMode changes only when a heartbeat reports it.
	 */
	public void changeFlightMode(ApmModes mode) {
		MavLinkModes.changeFlightMode(myDrone, mode);
	}
}
