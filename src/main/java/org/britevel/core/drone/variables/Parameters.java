package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_param_value;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.britevel.core.MAVLink.MavLinkParameters;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.parameters.Parameter;

/**
 * Parameters the boat has reported, by name; read from other threads as well.
 */
public class Parameters extends DroneVariable {
	/**
	 * Allows reads from other threads while replies are being stored. A null name or value would
	 * throw.
	 */
	private final Map<String, Parameter> parameters = new ConcurrentHashMap<String, Parameter>();

	public Parameters(Drone myDrone) {
		super(myDrone);
	}

	/** The last value reported for name, or null if none has come yet. */
	public Parameter getParamter(String name) {
		return parameters.get(name);
	}

	/** Asks the boat for one parameter; the answer arrives later as PARAM_VALUE. */
	public void ReadParameter(String name) {
		MavLinkParameters.readParameter(myDrone, name);
	}

	public void processMessage(msg_param_value msg) {
		// param_type is masked to 0..255. A later report with the same name replaces the earlier
		// one.
		Parameter parameter = new Parameter(msg.getParam_Id(), msg.param_value,
				msg.param_type & 0xFF);
		parameters.put(parameter.name, parameter);
	}
}
