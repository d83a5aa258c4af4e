/*
 * Holds one vehicle's link, clock, handler, preferences and listener list, next to one object for
 * each piece of reported state. The constructor builds each state part with this drone, so a part
 * reaches the link, the listeners and the other parts through it. All fields are final, so these
 * references stay fixed once construction ends.
 */
package org.britevel.core.drone;

import org.britevel.core.MAVLink.MAVLinkStreams;
import org.britevel.core.drone.variables.Battery;
import org.britevel.core.drone.variables.DetectionDatas;
import org.britevel.core.drone.variables.FishInfo;
import org.britevel.core.drone.variables.GPS;
import org.britevel.core.drone.variables.HeartBeat;
import org.britevel.core.drone.variables.Home;
import org.britevel.core.drone.variables.Imu;
import org.britevel.core.drone.variables.Orientation;
import org.britevel.core.drone.variables.Parameters;
import org.britevel.core.drone.variables.RC;
import org.britevel.core.drone.variables.Radio;
import org.britevel.core.drone.variables.SamplePoint;
import org.britevel.core.drone.variables.SensorOffset;
import org.britevel.core.drone.variables.Speed;
import org.britevel.core.drone.variables.State;
import org.britevel.core.drone.variables.StreamRates;
import org.britevel.core.drone.variables.Type;
import org.britevel.core.drone.variables.WaypointManager;

/**
 * The boat as the app knows it: its last reported state, the link to it and its event listeners.
 */
public class Drone {
	/**
	 * Output side of the MAVLink link; the senders in the MAVLink package reach the boat through
	 * it.
	 */
	public final MAVLinkStreams.MAVLinkOutputStream MavClient;
	public final DroneInterfaces.Clock clock;
	public final DroneInterfaces.Handler handler;
	public final Preferences preferences;
	public final DroneEvents events;

	public final HeartBeat heartbeat;
	public final Type type;
	public final State state;
	public final GPS GPS;
	public final Home home;
	public final Battery battery;
	public final Speed speed;
	public final Orientation orientation;
	public final Radio radio;
	public final Parameters parameters;
	public final WaypointManager waypointManager;
	public final Imu imu;
	public final SensorOffset sos;
	public final RC rc;
	public final FishInfo fishInfo;
	public final StreamRates streamRates;
	public final DetectionDatas detectionDatas;
	public final SamplePoint samplePoint;

	public Drone(MAVLinkStreams.MAVLinkOutputStream mavClient, DroneInterfaces.Clock clock,
			DroneInterfaces.Handler handler, Preferences pref) {
		this.MavClient = mavClient;
		this.clock = clock;
		this.handler = handler;
		this.preferences = pref;
		// Assigned before any state part is created, so events is already set while the parts are
		// being built.
		this.events = new DroneEvents(this);

		// Each part receives this drone before the constructor has finished, so a part's
		// constructor sees null in every field assigned after it; home, for instance, is still
		// null while GPS is being built.
		this.heartbeat = new HeartBeat(this);
		this.type = new Type(this);
		this.state = new State(this);
		this.GPS = new GPS(this);
		this.home = new Home(this);
		this.battery = new Battery(this);
		this.speed = new Speed(this);
		this.orientation = new Orientation(this);
		this.radio = new Radio(this);
		this.parameters = new Parameters(this);
		this.waypointManager = new WaypointManager(this);
		this.imu = new Imu(this);
		this.sos = new SensorOffset(this);
		this.rc = new RC(this);
		this.fishInfo = new FishInfo(this);
		this.streamRates = new StreamRates(this);
		this.detectionDatas = new DetectionDatas(this);
		this.samplePoint = new SamplePoint(this);
	}
}
