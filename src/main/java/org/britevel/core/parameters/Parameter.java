package org.britevel.core.parameters;

/**
 * One autopilot parameter: name (at most 16 characters), value and MAV_PARAM_TYPE.
 */
public class Parameter {
	public String name;
	/**
	 * Held as a double. MavLinkParameters sends it as a float.
	 */
	public double value;
	public int type;

	public Parameter(String name, double value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}
}
