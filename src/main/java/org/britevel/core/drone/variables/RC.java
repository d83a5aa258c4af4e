/*
 * Copies the eight raw channel values of an RC_CHANNELS_RAW message into the in array, then
 * notifies listeners.
 */
package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_rc_channels_raw;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * RC input PWM of channels 1 to 8 (in[0] is channel 1) from RC_CHANNELS_RAW; RC_IN fires on every
 * reading.
 */
public class RC extends DroneVariable {
	/**
	 * Public and updated in place, so a reader holding this array sees each new reading rather
	 * than a snapshot.
	 */
	public int[] in = new int[8];

	public RC(Drone myDrone) {
		super(myDrone);
	}

	public void setRcInputValues(msg_rc_channels_raw msg) {
		// Masking with 0xFFFF reads the short as unsigned, so a raw 0xFFFF stays 65535 instead of
		// becoming -1.
		in[0] = msg.chan1_raw & 0xFFFF;
		in[1] = msg.chan2_raw & 0xFFFF;
		in[2] = msg.chan3_raw & 0xFFFF;
		in[3] = msg.chan4_raw & 0xFFFF;
		in[4] = msg.chan5_raw & 0xFFFF;
		in[5] = msg.chan6_raw & 0xFFFF;
		in[6] = msg.chan7_raw & 0xFFFF;
		in[7] = msg.chan8_raw & 0xFFFF;
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.RC_IN);
	}
}
