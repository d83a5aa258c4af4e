package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_command_long;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_item;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;
import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.helpers.geoTools.GeoTools;
import org.britevel.core.helpers.units.Length;

/**
 * Home position: mission item 0 read from the boat. Distances to an unknown home are 0.
 */
public class Home extends DroneVariable {
	private static final int MAV_CMD_DO_SET_HOME = 179;
	/**
	 * Null until mission item 0 arrives.
	 */
	private Coord2D coordinate;

	public Home(Drone myDrone) {
		super(myDrone);
	}

	public boolean isValid() {
		return coordinate != null;
	}

	public Coord2D getCoord() {
		return coordinate;
	}

	public Length getDroneDistanceToHome() {
		// The GPS position stays (0, 0) until the first 2D fix.
		return getDroneDistanceToHome(myDrone.GPS.getPosition());
	}

	public Length getDroneDistanceToHome(Coord2D point) {
		if (!isValid()) {
			return new Length(0);
		}
		return GeoTools.getDistance(coordinate, point);
	}

	public void setHome(msg_mission_item msg) {
		// The mission item's x and y are taken as latitude and longitude in degrees.
		coordinate = new Coord2D(msg.x, msg.y);
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.HOME);
	}

	/**
	 * Home at the boat: param1 = 1 (use current location), with the boat's GPS position as well.
	 */
	public void sendHome() {
		Coord2D position = myDrone.GPS.getPosition();
		// Before a GPS fix this sends (0, 0).
		sendSetHome(1, position.getLat(), position.getLng());
	}

	/** Home at the given point (param1 = 0). The boat answers with COMMAND_ACK. */
	public void sendHome(double lat, double lng) {
		sendSetHome(0, lat, lng);
	}

	private void sendSetHome(int useCurrent, double lat, double lng) {
		msg_command_long msg = new msg_command_long();
		msg.target_system = 1;
		msg.target_component = 1;
		msg.command = MAV_CMD_DO_SET_HOME;
		msg.param1 = useCurrent;
		// param5 and param6 are floats, so the coordinates keep about 7 significant digits.
		msg.param5 = (float) lat;
		msg.param6 = (float) lng;
		// param7, the altitude, is always sent as 0.
		msg.param7 = 0;
		myDrone.MavClient.sendMavPacket(msg.pack());
	}
}
