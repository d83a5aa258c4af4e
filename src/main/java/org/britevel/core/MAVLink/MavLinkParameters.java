/*
 * Builds MAVLink parameter messages addressed to system 1, component 1 and hands their packed
 * bytes to the drone's MavClient; neither method waits for or checks the reply.
 */
package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.ardupilotmega.msg_param_request_read;
import com.IxbeNex.Messages.ardupilotmega.msg_param_set;

import org.britevel.core.drone.Drone;
import org.britevel.core.parameters.Parameter;

/**
 * Parameter reads and writes; the boat answers both with PARAM_VALUE.
 */
public class MavLinkParameters {

	public static void sendParameter(Drone drone, Parameter parameter) {
		msg_param_set msg = new msg_param_set();
		msg.target_system = 1;
		msg.target_component = 1;
		msg.setParam_Id(parameter.name);
		// Narrowing to float drops any precision the double carries beyond float, and the byte
		// cast below keeps only the low 8 bits of type.
		msg.param_value = (float) parameter.value;
		msg.param_type = (byte) parameter.type;
		drone.MavClient.sendMavPacket(msg.pack());
	}

	public static void readParameter(Drone drone, String name) {
		msg_param_request_read msg = new msg_param_request_read();
		msg.target_system = 1;
		msg.target_component = 1;
		msg.setParam_Id(name);
		// -1 asks by name instead of by index
		msg.param_index = -1;
		drone.MavClient.sendMavPacket(msg.pack());
	}
}
