/*
 * Stand-in for the boat: the autopilot's side of MAVLink 1.0 (an ArduPilot Rover, system 1,
 * component 1) reached through its Bluetooth LE serial module (GattDevice). It reassembles the
 * app's writes with the project's own Parser and answers from its state, with the project's own
 * message classes: SET_MODE changes its mode (a Rover mode, custom-mode flag set), COMMAND_LONG gets
 * COMMAND_ACK (DO_SET_HOME moves home: param1 = 1 to the boat's position, which needs a 3D fix,
 * else to param5/6/7; DO_SET_SERVO, the sonar's setting, accepted; other commands unsupported),
 * PARAM_REQUEST_READ and PARAM_SET get PARAM_VALUE from its parameter table (sets change it),
 * MISSION_REQUEST_LIST gets MISSION_COUNT 1 and MISSION_REQUEST 0 the home item, and a MISSION_ITEM
 * with current = 2 becomes the guided target and switches to GUIDED. Messages addressed to another
 * system are ignored. Telemetry goes out when the test sends it (send, sendHeartbeat); the position
 * is the one the last GPS_RAW_INT sent reported. Its bytes go to the app over `link`: the Bluetooth
 * module, or a UsbSerialPort the app has claimed.
 */
package stubs.boat;

import android.content.Context;

import com.IxbeNex.Messages.ApmModes;
import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.Parser;
import com.IxbeNex.Messages.ardupilotmega.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Boat extends GattDevice {
	public static final String ADDRESS = "20:91:48:0B:0A:71";
	static final int MAV_CMD_DO_SET_HOME = 179, MAV_CMD_DO_SET_SERVO = 183;

	/** Every message the app sent, in order. */
	public final List<MAVLinkMessage> received = new CopyOnWriteArrayList<MAVLinkMessage>();
	/** The parameter table, in index order. */
	public final Map<String, Float> params = Collections.synchronizedMap(new LinkedHashMap<String, Float>());
	public volatile int mode = ApmModes.ROVER_MANUAL.getNumber();
	/** Home (mission item 0): latitude, longitude, altitude. */
	public volatile float homeLat = 22.5431f, homeLon = 113.9360f, homeAlt = 0;
	/** The last guided target (MISSION_ITEM with current = 2), or null. */
	public volatile msg_mission_item target;
	private volatile msg_gps_raw_int gps;
	private final Parser parser = new Parser();

	/** Where the boat's bytes go to the app; true if they went out. */
	public interface Link {
		boolean toApp(byte[] bytes);
	}

	public volatile Link link = this::notifyApp;

	public Boat(Context context) {
		super(context, ADDRESS, "Boat");
		for (int rc = 1; rc <= 4; rc++) {
			params.put("RC" + rc + "_MIN", 1100f);
			params.put("RC" + rc + "_MAX", 1900f);
			params.put("RC" + rc + "_TRIM", 1500f);
			params.put("RC" + rc + "_REV", 1f);
		}
		for (String name : new String[] { "COMPASS_EXTERNAL", "COMPASS_ORIENT", "COMPASS_OFS_X", "COMPASS_OFS_Y",
				"COMPASS_OFS_Z", "FS_GCS_ENABLE" }) {
			params.put(name, 0f);
		}
	}

	/** Sends a message as the boat (system 1, component 1); false without a link. */
	public boolean send(MAVLinkMessage msg) {
		if (msg instanceof msg_gps_raw_int) {
			gps = (msg_gps_raw_int) msg;
		}
		MAVLinkPacket packet = msg.pack();
		packet.sysid = 1;
		packet.compid = 1;
		return link.toApp(packet.encodePacket());
	}

	/** HEARTBEAT of a ground rover with the current mode. */
	public boolean sendHeartbeat() {
		msg_heartbeat msg = new msg_heartbeat();
		msg.type = 10;
		msg.autopilot = 3;
		msg.base_mode = 1;
		msg.custom_mode = mode;
		msg.system_status = 4;
		msg.mavlink_version = 3;
		return send(msg);
	}

	/** The last message of this kind the app sent, or null. */
	public <T extends MAVLinkMessage> T last(Class<T> kind) {
		List<MAVLinkMessage> all = new ArrayList<MAVLinkMessage>(received);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (kind.isInstance(all.get(i))) {
				return kind.cast(all.get(i));
			}
		}
		return null;
	}

	@Override
	protected synchronized void onWrite(byte[] bytes) {
		for (byte b : bytes) {
			MAVLinkPacket packet = parser.mavlink_parse_char(b & 0xFF);
			MAVLinkMessage msg = packet == null ? null : packet.unpack();
			if (msg != null) {
				received.add(msg);
				answer(msg);
			}
		}
	}

	private static boolean forMe(byte targetSystem) {
		return targetSystem == 1 || targetSystem == 0;
	}

	private void answer(MAVLinkMessage msg) {
		if (msg instanceof msg_set_mode) {
			msg_set_mode m = (msg_set_mode) msg;
			if (forMe(m.target_system) && (m.base_mode & 1) != 0 && ApmModes.getMode(m.custom_mode) != ApmModes.UNKNOWN) {
				mode = m.custom_mode;
			}
		} else if (msg instanceof msg_command_long && forMe(((msg_command_long) msg).target_system)) {
			msg_command_long m = (msg_command_long) msg;
			msg_command_ack ack = new msg_command_ack();
			ack.command = m.command;
			ack.result = (byte) command(m);
			send(ack);
		} else if (msg instanceof msg_param_request_read && forMe(((msg_param_request_read) msg).target_system)) {
			msg_param_request_read m = (msg_param_request_read) msg;
			List<String> names = new ArrayList<String>(params.keySet());
			String name = m.param_index < 0 ? m.getParam_Id() : m.param_index < names.size() ? names.get(m.param_index) : null;
			sendParam(name);
		} else if (msg instanceof msg_param_set && forMe(((msg_param_set) msg).target_system)) {
			msg_param_set m = (msg_param_set) msg;
			String name = m.getParam_Id();
			if (params.containsKey(name)) {
				params.put(name, type(name) == 9 ? m.param_value : Math.round(m.param_value));
				sendParam(name);
			}
		} else if (msg instanceof msg_mission_request_list && forMe(((msg_mission_request_list) msg).target_system)) {
			msg_mission_count count = new msg_mission_count();
			// This always reports one item and answers only seq 0; an ArduPilot rover reports its
			// whole mission and answers any seq in it.
			count.count = 1;
			count.target_system = (byte) msg.sysid;
			count.target_component = (byte) msg.compid;
			send(count);
		} else if (msg instanceof msg_mission_request && forMe(((msg_mission_request) msg).target_system)
				&& ((msg_mission_request) msg).seq == 0) {
			msg_mission_item item = new msg_mission_item();
			item.target_system = (byte) msg.sysid;
			item.target_component = (byte) msg.compid;
			item.command = 16;
			item.autocontinue = 1;
			item.x = homeLat;
			item.y = homeLon;
			item.z = homeAlt;
			send(item);
		} else if (msg instanceof msg_mission_item && forMe(((msg_mission_item) msg).target_system)
				&& ((msg_mission_item) msg).current == 2) {
			target = (msg_mission_item) msg;
			mode = ApmModes.ROVER_GUIDED.getNumber();
		}
	}

	/** MAV_RESULT: 0 accepted, 3 unsupported, 4 failed. */
	private int command(msg_command_long m) {
		if (m.command == MAV_CMD_DO_SET_HOME) {
			if (m.param1 == 1) {
				msg_gps_raw_int fix = gps;
				if (fix == null || fix.fix_type < 3) {
					return 4;
				}
				homeLat = fix.lat / 1e7f;
				homeLon = fix.lon / 1e7f;
				homeAlt = fix.alt / 1000f;
			} else {
				homeLat = m.param5;
				homeLon = m.param6;
				homeAlt = m.param7;
			}
			return 0;
		}
		// Every other command gets 3 (unsupported) here, even ones an ArduPilot rover carries out,
		// such as arming.
		return m.command == MAV_CMD_DO_SET_SERVO ? 0 : 3;
	}

	/** MAV_PARAM_TYPE: RCn_* INT16, COMPASS_OFS_* REAL32, the rest INT8. */
	private static int type(String name) {
		return name.startsWith("RC") ? 4 : name.startsWith("COMPASS_OFS") ? 9 : 2;
	}

	private void sendParam(String name) {
		Float value = name == null ? null : params.get(name);
		if (value == null) {
			return;
		}
		msg_param_value msg = new msg_param_value();
		msg.setParam_Id(name);
		msg.param_value = value;
		msg.param_type = (byte) type(name);
		msg.param_count = (short) params.size();
		msg.param_index = (short) new ArrayList<String>(params.keySet()).indexOf(name);
		send(msg);
	}
}
