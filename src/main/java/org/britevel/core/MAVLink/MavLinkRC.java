/*
 * Copies eight PWM values into one RC_CHANNELS_OVERRIDE message for system 1, component 1 and
 * sends it through the drone's MavClient.
 */
package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.ardupilotmega.msg_rc_channels_override;

import org.britevel.core.drone.Drone;

/**
 * RC override: rcOutputs holds the PWM of channels 1 to 8; 0 releases a channel to the receiver.
 */
public class MavLinkRC {

	public static void sendRcOverrideMsg(Drone drone, int[] rcOutputs) {
		msg_rc_channels_override msg = new msg_rc_channels_override();
		msg.target_system = 1;
		msg.target_component = 1;
		// rcOutputs must hold at least 8 entries, else ArrayIndexOutOfBoundsException; the short
		// cast wraps values above 32767 to negatives.
		msg.chan1_raw = (short) rcOutputs[0];
		msg.chan2_raw = (short) rcOutputs[1];
		msg.chan3_raw = (short) rcOutputs[2];
		msg.chan4_raw = (short) rcOutputs[3];
		msg.chan5_raw = (short) rcOutputs[4];
		msg.chan6_raw = (short) rcOutputs[5];
		msg.chan7_raw = (short) rcOutputs[6];
		msg.chan8_raw = (short) rcOutputs[7];
		drone.MavClient.sendMavPacket(msg.pack());
	}
}
