package org.britevel.core;

import static org.britevel.core.drone.DroneInterfaces.DroneEventsType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import cn.ixvatec.boat.app.TestMyApplication;

import com.IxbeNex.Messages.ApmModes;
import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.Parser;
import com.IxbeNex.Messages.ardupilotmega.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces.DroneEventsType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.boat.Boat;

/**
 * Messages from the boat update the drone state and fire their events; on the first
 * heartbeat over the app's Bluetooth link the core asks the boat (stand-in) for stream rates and home.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneCoreTest {
	private TestMyApplication app;
	private Drone drone;
	private final List<DroneEventsType> events = new ArrayList<DroneEventsType>();

	@Before
	public void setUp() {
		app = (TestMyApplication) RuntimeEnvironment.getApplication();
		drone = app.drone;
		// events gathers every event from here on, including ones fired between receive calls,
		// such as the heartbeat timeout.
		drone.events.addDroneListener((event, d) -> events.add(event));
	}

	/** The boat's message as a frame, parsed back and handed to the app; returns the events fired. */
	private List<DroneEventsType> receive(MAVLinkMessage msg) {
		// Cleared first so the returned list holds only the events this one message caused.
		events.clear();
		Parser parser = new Parser();
		MAVLinkPacket packet = null;
		// The loop keeps the value returned for the frame's last byte, which completes the packet.
		for (byte b : msg.pack().encodePacket()) {
			packet = parser.mavlink_parse_char(b);
		}
		app.notifyReceivedData(packet.unpack());
		// A copy, so events fired later do not change what the caller compares.
		return new ArrayList<DroneEventsType>(events);
	}

	private static List<DroneEventsType> list(DroneEventsType... e) {
		return Arrays.asList(e);
	}

	private msg_heartbeat heartbeat(ApmModes mode) {
		msg_heartbeat hb = new msg_heartbeat();
		hb.type = 10;
		hb.custom_mode = mode.getNumber();
		return hb;
	}

	@Test
	public void eachMessageUpdatesStateAndFiresItsEvent() {
		assertEquals(list(TYPE, MODE, HEARTBEAT_FIRST), receive(heartbeat(ApmModes.ROVER_MANUAL)));
		assertEquals(ApmModes.ROVER_MANUAL, drone.state.getMode());
		assertEquals(10, drone.type.getType());

		msg_gps_raw_int gps = new msg_gps_raw_int();
		// GPS_RAW_INT carries degrees times 1e7, so 300000000 is read as 30.0 and 1200000000 as
		// 120.0, and fix_type 3 is reported as "3D".
		gps.lat = 300000000;
		gps.lon = 1200000000;
		gps.fix_type = 3;
		gps.satellites_visible = 9;
		assertEquals(list(GPS_FIX, GPS_COUNT, GPS), receive(gps));
		assertEquals(30.0, drone.GPS.getPosition().getLat(), 1e-9);
		assertEquals(120.0, drone.GPS.getPosition().getLng(), 1e-9);
		assertEquals("9,3D", drone.GPS.getSatCount() + "," + drone.GPS.getFixType());

		msg_attitude att = new msg_attitude();
		// Yaw arrives in radians: -π/2 is expected back as -90 degrees.
		att.yaw = (float) (-Math.PI / 2);
		assertEquals(list(ATTIUTDE), receive(att));
		assertEquals(-90, drone.orientation.getYaw(), 1e-4);

		msg_vfr_hud hud = new msg_vfr_hud();
		hud.groundspeed = 2.5f;
		assertEquals(list(SPEED), receive(hud));
		assertEquals(2.5, drone.speed.getGroundSpeed(), 1e-9);

		// uint16 millivolts above 32767 (a 48 V pack); the sonar rides in the error counters
		msg_sys_status sys = new msg_sys_status();
		// 48000 wraps to -17536 as a short; reading it back as 48000 mV gives the expected 48.0 V.
		sys.voltage_battery = (short) 48000;
		// The expected values are these counters divided by 100: 250 gives a 2.5 bottom depth and
		// 1850 gives 18.5 degrees.
		sys.errors_comm = 250;
		sys.errors_count2 = 1850;
		assertEquals(list(BATTERY, TEM_DEPTH), receive(sys));
		assertEquals(48.0, drone.battery.getBattVolt(), 1e-9);
		assertEquals(2.5f, drone.fishInfo.bottomDepth, 1e-6);
		assertEquals(18.5f, drone.fishInfo.temperature, 1e-6);

		msg_radio radio = new msg_radio();
		// 204 out of 255 is 80 percent, the expected signal strength.
		radio.rssi = (byte) 204; // uint8 above 127
		assertEquals(list(RADIO), receive(radio));
		assertEquals(80, drone.radio.getSignalStrength());

		msg_raw_imu imu = new msg_raw_imu();
		imu.xmag = 120;
		imu.ymag = -50;
		imu.zmag = 300;
		assertEquals(list(IMU_RAW), receive(imu));
		assertEquals("120.0,-50.0,300.0", drone.imu.getX() + "," + drone.imu.getY() + "," + drone.imu.getZ());

		msg_sensor_offsets ofs = new msg_sensor_offsets();
		ofs.mag_ofs_x = -20;
		ofs.mag_ofs_z = 7;
		receive(ofs);
		assertEquals(-20, drone.sos.imuX);
		assertEquals(7, drone.sos.imuZ);

		msg_param_value param = new msg_param_value();
		param.setParam_Id("RC1_MIN");
		param.param_value = 1100;
		param.param_type = 4;
		receive(param);
		assertEquals(1100, drone.parameters.getParamter("RC1_MIN").value, 1e-9);
		assertEquals(4, drone.parameters.getParamter("RC1_MIN").type);

		msg_command_ack ack = new msg_command_ack();
		ack.command = 179;
		// The same ack object is reused: result 0 by default gives SET_SUCCESS, and result 4 gives
		// SET_FAIL.
		assertEquals(list(SET_SUCCESS), receive(ack));
		ack.result = 4;
		assertEquals(list(SET_FAIL), receive(ack));

		msg_mission_item home = new msg_mission_item();
		home.x = 30.001f;
		home.y = 120.0f;
		assertEquals(list(HOME), receive(home));
		assertTrue(drone.home.isValid());
		assertEquals(30.001, drone.home.getCoord().getLat(), 1e-5);
		// The drone's last GPS fix was 30.0, 120.0, so home lies 0.001 degrees of latitude north,
		// about 111.2 m.
		assertEquals(111.2, drone.home.getDroneDistanceToHome().valueInMeters(), 0.5);
		// An item with seq 1 fires nothing and leaves home at 30.001, so only item 0 sets home.
		home.seq = 1;
		home.x = 10;
		assertEquals(list(), receive(home));
		assertEquals(30.001, drone.home.getCoord().getLat(), 1e-5);

		msg_rc_channels_raw rc = new msg_rc_channels_raw();
		rc.chan1_raw = 1100;
		rc.chan2_raw = 1900;
		assertEquals(list(RC_IN), receive(rc));
		// chan2_raw lands at index 1, so channel n is in[n - 1].
		assertEquals(1900, drone.rc.in[1]);

		msg_sample_point_t point = new msg_sample_point_t();
		point.lat = 30.5f;
		point.lng = 120.25f;
		point.water_v = 1.5f;
		point.wp_n = 3;
		point.water_n = 2;
		point.depth = 12;
		assertEquals(list(SAMPLEBOAT), receive(point));
		assertEquals("30.5,120.25,1.5,3,2,12", drone.samplePoint.lat + "," + drone.samplePoint.lng + ","
				+ drone.samplePoint.waterV + "," + drone.samplePoint.wpN + "," + drone.samplePoint.waterN + ","
				+ drone.samplePoint.depth);

		msg_water_quality_params water = new msg_water_quality_params();
		water.param1 = 1234;
		// The expected data divides param1 by 1000 (1.234) and param3 and param7 by 100 (pH 7.25,
		// 0.33); unset params show as 0.0.
		water.param3 = 725;
		water.param7 = 33;
		water.numID = 5;
		assertEquals(list(DETECTIONDATA), receive(water));
		assertEquals(7.25f, drone.detectionDatas.getValueFromName("pH"), 1e-6);
		assertEquals("1.234,0.0,7.25,0.0,0.0,0.0,0.33", drone.detectionDatas.getDatas());
	}

	@Test
	public void modeChangeAndLostThenRestoredHeartbeatFireTheirEvents() {
		receive(heartbeat(ApmModes.ROVER_MANUAL));
		// A repeat of the same mode fires nothing; only a change fires MODE.
		assertEquals(list(), receive(heartbeat(ApmModes.ROVER_MANUAL)));
		assertEquals(list(MODE), receive(heartbeat(ApmModes.ROVER_RTL)));
		assertEquals(ApmModes.ROVER_RTL, drone.state.getMode());

		// each heartbeat pushes the 5 s timeout back
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		receive(heartbeat(ApmModes.ROVER_RTL));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(list(), events);

		// The clock is now 6 s past the last heartbeat, beyond the 5 s timeout, so
		// HEARTBEAT_TIMEOUT fires with no message received.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(list(HEARTBEAT_TIMEOUT), events);
		assertEquals(list(HEARTBEAT_RESTORED), receive(heartbeat(ApmModes.ROVER_RTL)));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends MAVLinkMessage> List<T> sent(Class<T> kind) {
		List<T> all = new ArrayList<T>();
		for (MAVLinkMessage m : app.boat.received) {
			if (kind.isInstance(m)) {
				all.add(kind.cast(m));
			}
		}
		return all;
	}

	@Test
	public void firstHeartbeatAsksForStreamRatesAndReadsHome() throws Exception {
		Boat boat = app.boat;
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("pref_bluetooth_device_address", Boat.ADDRESS).commit();
		idle();
		drone.MavClient.toggleConnectionState();
		// Polls for up to about 5 s (500 × 10 ms), running the looper each round because connect
		// callbacks arrive there.
		for (int i = 0; i < 500 && !(drone.MavClient.isConnected() && boat.isConnected()); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(boat.isConnected());

		// first heartbeat: stream id:rate from the preference defaults
		boat.sendHeartbeat();
		// Lets the heartbeat's notification and the app's replies to it run before the checks.
		idle();
		StringBuilder rates = new StringBuilder();
		for (msg_request_data_stream r : sent(msg_request_data_stream.class)) {
			rates.append(r.req_stream_id + ":" + r.req_message_rate + ":" + r.start_stop + " ");
		}
		// Each request is written as stream id:rate:start_stop in the order the boat received
		// them, all started with 1.
		assertEquals("2:5:1 10:10:1 11:5:1 12:2:1 6:3:1 3:1:1 1:2:1 4:3:1 ", rates.toString());

		// and the mission is read, so home is the boat's item 0
		assertEquals(0, boat.last(msg_mission_request.class).seq);
		// The boat answered MISSION_REQUEST 0 with its home item, so the drone's home takes the
		// boat's homeLat and homeLon.
		assertEquals(boat.homeLat, drone.home.getCoord().getLat(), 1e-6);
		assertEquals(boat.homeLon, drone.home.getCoord().getLng(), 1e-6);
	}
}
