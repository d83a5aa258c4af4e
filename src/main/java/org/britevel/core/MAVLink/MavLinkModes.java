/*
 * Sends mode changes and guided targets to the boat. Each method fills one message object, packs
 * it and passes the packet to drone.MavClient; both address system 1.
 */
package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.ApmModes;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_item;
import com.IxbeNex.Messages.ardupilotmega.msg_set_mode;

import org.britevel.core.drone.Drone;

/**
 * Mode changes and guided go-to points.
 */
public class MavLinkModes {
	/**
	 * This base_mode flag marks custom_mode as the mode to apply.
	 */
	private static final int MAV_MODE_FLAG_CUSTOM_MODE_ENABLED = 1;
	private static final int MAV_FRAME_GLOBAL_RELATIVE_ALT = 3;
	private static final int MAV_CMD_NAV_WAYPOINT = 16;

	public static void changeFlightMode(Drone drone, ApmModes mode) {
		msg_set_mode msg = new msg_set_mode();
		msg.target_system = 1;
		msg.base_mode = MAV_MODE_FLAG_CUSTOM_MODE_ENABLED;
		msg.custom_mode = mode.getNumber();
		drone.MavClient.sendMavPacket(msg.pack());
	}

	/**
	 * A mission item with current = 2 is taken as a guided target, not stored in the mission.
	 */
	public static void sendGuidedPoint(Drone drone, double lat, double lng) {
		msg_mission_item msg = new msg_mission_item();
		msg.target_system = 1;
		msg.target_component = 1;
		msg.seq = 0;
		msg.current = 2;
		msg.frame = MAV_FRAME_GLOBAL_RELATIVE_ALT;
		msg.command = MAV_CMD_NAV_WAYPOINT;
		msg.autocontinue = 1;
		// Casting to float keeps about seven significant digits; near 31 degrees, adjacent floats
		// are about 1.9e-6 degrees apart.
		msg.x = (float) lat;
		msg.y = (float) lng;
		// The altitude is 0 in the relative-altitude frame set above.
		msg.z = 0;
		drone.MavClient.sendMavPacket(msg.pack());
	}
}
