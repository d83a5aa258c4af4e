package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_mission_count;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_item;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_request;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_request_list;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneVariable;

/**
 * Reads the boat's mission: only item 0, the home position, is kept (in drone.home).
 */
public class WaypointManager extends DroneVariable {

	public WaypointManager(Drone myDrone) {
		super(myDrone);
	}

	/** Asks for the mission; the items come back one by one and item 0 updates home. */
	public void getWaypoints() {
		msg_mission_request_list msg = new msg_mission_request_list();
		msg.target_system = 1;
		msg.target_component = 1;
		myDrone.MavClient.sendMavPacket(msg.pack());
	}

	public void onMissionCount(msg_mission_count msg) {
		// count is unsigned 16-bit. The mask keeps counts above 32767 positive.
		int count = msg.count & 0xFFFF;
		// All item requests go out at once, starting with item 0, without waiting for any reply. A
		// count of 0 sends none.
		for (int i = 0; i < count; i++) {
			msg_mission_request request = new msg_mission_request();
			request.target_system = 1;
			request.target_component = 1;
			request.seq = (short) i;
			myDrone.MavClient.sendMavPacket(request.pack());
		}
	}

	public void onMissionItem(msg_mission_item msg) {
		// seq is compared without masking. Only item 0 reaches home.
		if (msg.seq == 0) {
			myDrone.home.setHome(msg);
		}
	}
}
