/*
 * Routes each decoded message to the drone subsystem it updates by switching on msgid and casting
 * to the matching message class. The casts depend on msgid matching the object's class, as when a
 * message class's constructor sets msgid to its own constant. Most branches copy one value or pass
 * the whole message on. The heartbeat branch updates three subsystems, and the command
 * acknowledgement branch turns a result code into a success or failure event. The handler keeps no
 * state beyond the shared Drone.
 */
package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.ApmModes;
import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.ardupilotmega.msg_attitude;
import com.IxbeNex.Messages.ardupilotmega.msg_command_ack;
import com.IxbeNex.Messages.ardupilotmega.msg_gps_raw_int;
import com.IxbeNex.Messages.ardupilotmega.msg_heartbeat;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_count;
import com.IxbeNex.Messages.ardupilotmega.msg_mission_item;
import com.IxbeNex.Messages.ardupilotmega.msg_param_value;
import com.IxbeNex.Messages.ardupilotmega.msg_radio;
import com.IxbeNex.Messages.ardupilotmega.msg_raw_imu;
import com.IxbeNex.Messages.ardupilotmega.msg_rc_channels_raw;
import com.IxbeNex.Messages.ardupilotmega.msg_sample_point_t;
import com.IxbeNex.Messages.ardupilotmega.msg_sensor_offsets;
import com.IxbeNex.Messages.ardupilotmega.msg_sys_status;
import com.IxbeNex.Messages.ardupilotmega.msg_vfr_hud;
import com.IxbeNex.Messages.ardupilotmega.msg_water_quality_params;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

/**
 * Hands each message received from the boat to the part of the drone state it updates; those
 * parts fire the events. Messages of other kinds are ignored.
 */
public class MavLinkMsgHandler {
	/**
	 * The shared drone state; every branch writes into one of its subsystems or its event
	 * dispatcher.
	 */
	private Drone drone;

	public MavLinkMsgHandler(Drone drone) {
		this.drone = drone;
	}

	/**
	 * At most one branch runs per call, since each case ends in break, and unmatched ids reach the
	 * default case and change nothing.
	 */
	public void receiveData(MAVLinkMessage msg) {
		switch (msg.msgid) {
		case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
			msg_heartbeat heartbeat = (msg_heartbeat) msg;
			// & 0xFF turns the signed byte into 0 to 255, so a type byte of -2 becomes 254 rather
			// than a negative type.
			drone.type.setType(heartbeat.type & 0xFF);
			drone.state.setMode(ApmModes.getMode(heartbeat.custom_mode));
			// The type and mode are stored before onHeartbeat is called for this heartbeat.
			drone.heartbeat.onHeartbeat();
			break;
		case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
			drone.GPS.setGpsState((msg_gps_raw_int) msg);
			break;
		case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
			// Attitude yaw arrives in radians; for example, 1.5708 becomes about 90 degrees before
			// it reaches drone.orientation.
			drone.orientation.setYaw(Math.toDegrees(((msg_attitude) msg).yaw));
			break;
		case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
			drone.speed.setGroundSpeed(((msg_vfr_hud) msg).groundspeed);
			break;
		case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS:
			// The mask turns the signed short into 0 to 65535 before dividing, so 12600 mV gives
			// 12.6 V and a raw -25536 gives 40.0 V.
			msg_sys_status status = (msg_sys_status) msg;
			// voltage_battery is in millivolts
			drone.battery.setBattVolt((status.voltage_battery & 0xFFFF) / 1000.0);
			// The same status object then goes whole to fishInfo, after the battery voltage is
			// stored.
			drone.fishInfo.setFishInfo(status);
			break;
		case msg_radio.MAVLINK_MSG_ID_RADIO:
			// Only rssi is used, masked so that a raw -56 becomes 200.
			drone.radio.setRssi(((msg_radio) msg).rssi & 0xFF);
			break;
		case msg_raw_imu.MAVLINK_MSG_ID_RAW_IMU:
			drone.imu.setImu((msg_raw_imu) msg);
			break;
		case msg_sensor_offsets.MAVLINK_MSG_ID_SENSOR_OFFSETS:
			drone.sos.setValues((msg_sensor_offsets) msg);
			break;
		case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE:
			drone.parameters.processMessage((msg_param_value) msg);
			break;
		case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:
			// MAV_RESULT_ACCEPTED is 0; every other result is a failure.
			if (((msg_command_ack) msg).result == 0) {
				drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SET_SUCCESS);
			} else {
				drone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.SET_FAIL);
			}
			break;
		case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT:
			drone.waypointManager.onMissionCount((msg_mission_count) msg);
			break;
		case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM:
			drone.waypointManager.onMissionItem((msg_mission_item) msg);
			break;
		case msg_rc_channels_raw.MAVLINK_MSG_ID_RC_CHANNELS_RAW:
			drone.rc.setRcInputValues((msg_rc_channels_raw) msg);
			break;
		case msg_sample_point_t.MAVLINK_MSG_ID_SAMPLE_POINTS:
			msg_sample_point_t point = (msg_sample_point_t) msg;
			// Seven fields of the sample point are passed one by one rather than as the message
			// object.
			drone.samplePoint.setValue(point.time, point.lat, point.lng, point.water_v,
					point.wp_n, point.water_n, point.depth);
			break;
		case msg_water_quality_params.MAVLINK_MSG_ID_WATER_QUALITY:
			drone.detectionDatas.initWithMsg((msg_water_quality_params) msg);
			break;
		default:
			break;
		}
	}
}
