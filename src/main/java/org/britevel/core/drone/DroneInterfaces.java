/*
 * Groups the drone's event kinds with its listener, clock and handler interfaces; HeartBeat, for
 * one, schedules and cancels its 5000 ms timeout through Handler.
 */
package org.britevel.core.drone;

public class DroneInterfaces {

	public enum DroneEventsType {
		CONNECTED, DISCONNECTED,
		HEARTBEAT_FIRST, HEARTBEAT_TIMEOUT, HEARTBEAT_RESTORED,
		MODE, TYPE,
		GPS, GPS_FIX, GPS_COUNT,
		ATTIUTDE, SPEED, BATTERY, RADIO,
		HOME, SET_SUCCESS, SET_FAIL,
		IMU_RAW, RC_IN,
		TEM_DEPTH, SAMPLEBOAT, DETECTIONDATA
	}

	public interface OnDroneListener {
		void onDroneEvent(DroneEventsType event, Drone drone);
	}

	public interface Clock {
		long elapsedRealtime();
	}

	public interface Handler {
		void removeCallbacks(Runnable thread);

		void postDelayed(Runnable thread, long timeout);
	}
}
