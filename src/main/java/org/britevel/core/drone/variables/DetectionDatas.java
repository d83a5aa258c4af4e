/*
 * Holds the latest water-quality readings taken from a telemetry message. initWithMsg scales seven
 * integer fields to floats, stores them in params under the keys from ProjectInfos.names and
 * builds a comma-joined string in the same order. It then notifies DETECTIONDATA listeners.
 * getValueFromName and getDatas only read what the last initWithMsg stored; before the first call
 * params is empty and getDatas returns null.
 */
package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_water_quality_params;

import java.util.HashMap;
import java.util.Map;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class DetectionDatas extends DroneVariable implements Cloneable {
	/**
	 * Parallel arrays sharing one index; names supplies the params keys, in the order param1 to
	 * param7.
	 */
	public static class ProjectInfos {
		public static String[] names = { "NH4", "T", "pH", "orp", "EC", "DO",
				"Tb" };
		public static String[] defalutValues = { "1:10,20", "1:5,9",
				"1:10,20", "1:5,9", "1:10,20", "1:5,9", "1:10,20" };
		public static String[] defaultUnits = { "m", "", "ml", "m/s", "", "ml",
				"m/s" };

	}

	public Map<String, Float> params = new HashMap<>();
	String strValues;

	public DetectionDatas(Drone mydrone) {
		super(mydrone);

	}

	public void initWithMsg(msg_water_quality_params msg) {
		// Each field has its own divisor (1000, 100 or 10), and the 1.0 factor forces floating
		// division: a param1 of 1500 gives 1.5, and a param2 of 2550 gives 25.5, not 25.
		float NH4 = (float) (1.0 * msg.param1 / 1000);
		float T = (float) (1.0 * msg.param2 / 100);
		float pH = (float) (1.0 * msg.param3 / 100);
		float orp = (float) (1.0 * msg.param4 / 10);
		float EC = (float) (1.0 * msg.param5 / 100);
		float DO = (float) (1.0 * msg.param6 / 100);
		float Tb = (float) (1.0 * msg.param7 / 100);
		params.put(ProjectInfos.names[0], NH4);
		params.put(ProjectInfos.names[1], T);
		params.put(ProjectInfos.names[2], pH);
		params.put(ProjectInfos.names[3], orp);
		params.put(ProjectInfos.names[4], EC);
		params.put(ProjectInfos.names[5], DO);
		params.put(ProjectInfos.names[6], Tb);
		strValues = NH4 + "," + T + "," + pH + "," + orp + "," + EC + "," + DO
				+ "," + Tb;
		// Listeners are notified only after params and strValues are both updated.
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.DETECTIONDATA);
	}

	public float getValueFromName(String key) {

		// A name with no stored value unboxes null and throws NullPointerException.
		return params.get(key);
	}

	@Override
	public DetectionDatas clone() {
		DetectionDatas detectionDatas = null;
		try {
			// On failure, the stack trace is printed and null is returned.
			detectionDatas = (DetectionDatas) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return detectionDatas;
	}
	public String getDatas(){
		return strValues;
	}
}
