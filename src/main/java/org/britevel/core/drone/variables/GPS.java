package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_gps_raw_int;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.helpers.coordinates.Coord2D;

/**
 * GPS state from GPS_RAW_INT. GPS_FIX and GPS_COUNT fire when the fix or the satellite count
 * changes; the position (0, 0 until then) is taken and GPS fired only with a 2D fix or better.
 */
public class GPS extends DroneVariable {
	private int fixType = -1;
	private int satCount = -1;
	private Coord2D position = new Coord2D(0, 0);

	public GPS(Drone myDrone) {
		super(myDrone);
	}

	public Coord2D getPosition() {
		return position;
	}

	public int getSatCount() {
		return satCount;
	}

	public String getFixType() {
		switch (fixType) {
		case 2:
			return "2D";
		case 3:
			return "3D";
		case 4:
			return "DGPS";
		case 5:
		case 6:
			return "RTK";
		default:
			return "NoFix";
		}
	}

	public void setGpsState(msg_gps_raw_int msg) {
		// The masks read the byte fields as unsigned, so values above 127 do not turn negative.
		int fix = msg.fix_type & 0xFF;
		int count = msg.satellites_visible & 0xFF;
		if (fixType != fix) {
			// GPS_FIX fires before satCount is updated, so its listeners still see the old count.
			fixType = fix;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS_FIX);
		}
		if (satCount != count) {
			satCount = count;
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS_COUNT);
		}
		// Below a 2D fix the last position is kept as it was.
		if (fix >= 2) {
			// The fields are degrees × 1e7: a lat of 225500000 becomes 22.55.
			position = new Coord2D(msg.lat / 1E7, msg.lon / 1E7);
			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.GPS);
		}
	}
}
