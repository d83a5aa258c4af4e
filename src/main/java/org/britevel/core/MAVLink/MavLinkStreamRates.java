/*
 * Sends one REQUEST_DATA_STREAM message per stream to system 1, component 1 through the output
 * stream it is given. setupStreamRates pairs each rate argument with its stream id constant and
 * issues the eight requests in a fixed order, each through requestMavlinkDataStream.
 */
package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.ardupilotmega.msg_request_data_stream;

/**
 * Asks the boat to send its MAVLink data streams at given rates (Hz); rate 0 stops a stream.
 */
public class MavLinkStreamRates {
	// MAV_DATA_STREAM ids
	private static final int RAW_SENSORS = 1;
	private static final int EXTENDED_STATUS = 2;
	private static final int RC_CHANNELS = 3;
	private static final int RAW_CONTROLLER = 4;
	private static final int POSITION = 6;
	private static final int EXTRA1 = 10;
	private static final int EXTRA2 = 11;
	private static final int EXTRA3 = 12;

	public static void setupStreamRates(MAVLinkStreams.MAVLinkOutputStream MAVClient,
			int extendedStatus, int extra1, int extra2, int extra3, int position,
			int rcChannels, int rawSensors, int rawController) {
		requestMavlinkDataStream(MAVClient, EXTENDED_STATUS, extendedStatus);
		requestMavlinkDataStream(MAVClient, EXTRA1, extra1);
		requestMavlinkDataStream(MAVClient, EXTRA2, extra2);
		requestMavlinkDataStream(MAVClient, EXTRA3, extra3);
		requestMavlinkDataStream(MAVClient, POSITION, position);
		requestMavlinkDataStream(MAVClient, RC_CHANNELS, rcChannels);
		requestMavlinkDataStream(MAVClient, RAW_SENSORS, rawSensors);
		requestMavlinkDataStream(MAVClient, RAW_CONTROLLER, rawController);
	}

	public static void requestMavlinkDataStream(MAVLinkStreams.MAVLinkOutputStream MAVClient,
			int stream_id, int rate) {
		msg_request_data_stream msg = new msg_request_data_stream();
		msg.target_system = 1;
		msg.target_component = 1;
		// The rate is cast to short; every stream id here is at most 12, so the byte cast below
		// keeps it intact.
		msg.req_message_rate = (short) rate;
		msg.req_stream_id = (byte) stream_id;
		// start_stop follows the rate: rate 4 gives 1 and starts the stream, while rate 0, or a
		// negative rate, gives 0.
		msg.start_stop = (byte) (rate > 0 ? 1 : 0);
		MAVClient.sendMavPacket(msg.pack());
	}
}
