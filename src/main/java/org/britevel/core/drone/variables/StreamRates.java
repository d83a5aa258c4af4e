package org.britevel.core.drone.variables;

import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.drone.Preferences;

public class StreamRates extends DroneVariable implements DroneInterfaces.OnDroneListener {

	
	public StreamRates(Drone myDrone) {
		super(myDrone);
		// Registers at construction so the first heartbeat is not missed.
		myDrone.events.addDroneListener(this);
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {	
		// Rates are requested on the first heartbeat and again after a lost heartbeat returns.
		// The first also reads the mission, so home is known.
		switch(event){
		case HEARTBEAT_FIRST:
			myDrone.waypointManager.getWaypoints();
		case HEARTBEAT_RESTORED:
			setupStreamRatesFromPref();
			break;
		default:
			break;		
		}			
	}
	/**
	 * Preferences are read on each call. The argument order must match setupStreamRates.
	 */
	public void setupStreamRatesFromPref() {
		Preferences.Rates rates = this.myDrone.preferences.getRates();
		MavLinkStreamRates.setupStreamRates(this.myDrone.MavClient, 
				rates.extendedStatus,
				rates.extra1, 
				rates.extra2, 
				rates.extra3, 
				rates.position, 
				rates.rcChannels, 
				rates.rawSensors, 
				rates.rawController);
	}

}
