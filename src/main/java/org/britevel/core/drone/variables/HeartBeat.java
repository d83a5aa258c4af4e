package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Watches the boat's heartbeat: HEARTBEAT_FIRST on the first one, HEARTBEAT_TIMEOUT when none has
 * come for HEARTBEAT_TIMEOUT ms, HEARTBEAT_RESTORED on the next one after that.
 */
public class HeartBeat extends DroneVariable {
	private static final long HEARTBEAT_TIMEOUT = 5000;

	private enum HeartbeatState {
		FIRST_HEARTBEAT, NORMAL_HEARTBEAT, LOST_HEARTBEAT
	}

	private HeartbeatState heartbeatState = HeartbeatState.FIRST_HEARTBEAT;

	/**
	 * Runs 5000 ms after the last heartbeat. It fires HEARTBEAT_TIMEOUT once and is not reposted
	 * until the next heartbeat arrives.
	 */
	private final Runnable watchdogCallback = new Runnable() {
		@Override
		public void run() {
			heartbeatState = HeartbeatState.LOST_HEARTBEAT;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_TIMEOUT);
		}
	};

	public HeartBeat(Drone myDrone) {
		super(myDrone);
	}

	/**
	 * The state events fire before the watchdog is rearmed. In NORMAL_HEARTBEAT the only effect is
	 * the rearm.
	 */
	public void onHeartbeat() {
		switch (heartbeatState) {
		case FIRST_HEARTBEAT:
			heartbeatState = HeartbeatState.NORMAL_HEARTBEAT;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_FIRST);
			break;
		case LOST_HEARTBEAT:
			heartbeatState = HeartbeatState.NORMAL_HEARTBEAT;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HEARTBEAT_RESTORED);
			break;
		default:
			break;
		}
		// Each heartbeat pushes the timeout back.
		myDrone.handler.removeCallbacks(watchdogCallback);
		myDrone.handler.postDelayed(watchdogCallback, HEARTBEAT_TIMEOUT);
	}
}
