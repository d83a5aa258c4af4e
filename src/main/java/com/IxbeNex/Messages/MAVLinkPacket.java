/*
 * Holds the header fields and payload of one MAVLink 1.0 frame, writes it out as bytes with
 * encodePacket and turns it into a typed message with unpack. Message classes fill a packet from
 * their pack methods through the public constructor, while the Parser uses the package-private one
 * and then sets every header field from the stream. Both generateCRC and encodePacket read exactly
 * len bytes of payload.data, so len has to equal the number of bytes written before either is
 * called.
 */
package com.IxbeNex.Messages;

import com.IxbeNex.Messages.ardupilotmega.*;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One MAVLink 1.0 frame: 0xFE, len, seq, sysid, compid, msgid, payload, CRC low, CRC high. The CRC
 * covers everything after 0xFE plus the message's CRC_EXTRA byte.
 */
public class MAVLinkPacket {
    public static final int MAVLINK_STX = 0xFE;
    /**
     * One counter for every packet in the JVM; getAndIncrement keeps it correct across threads.
     */
    private static final AtomicInteger nextSeq = new AtomicInteger();

    public int len;
    public int seq;
    public int sysid;
    public int compid;
    public int msgid;
    public MAVLinkPayload payload = new MAVLinkPayload();

    /** Packets built for sending take the next sequence number. */
    public MAVLinkPacket() {
        // Masking keeps seq in 0..255: the 256th packet built gets 255 and the 257th gets 0 again,
        // and the low byte keeps counting even when the int itself overflows.
        seq = nextSeq.getAndIncrement() & 0xFF;
    }

    /** A received packet: its sequence number comes from the frame, not from the send counter. */
    MAVLinkPacket(int seq) {
        // The Parser passes 0 here and then overwrites seq with the frame's byte, so received
        // packets never advance the send counter.
        this.seq = seq;
    }

    /** X.25 checksum of header (without 0xFE) and payload, seeded with CRC_EXTRA at the end. */
    public int generateCRC() {
        int crc = 0xFFFF;
        crc = CRC.accumulate(len, crc);
        crc = CRC.accumulate(seq, crc);
        crc = CRC.accumulate(sysid, crc);
        crc = CRC.accumulate(compid, crc);
        crc = CRC.accumulate(msgid, crc);
        for (int i = 0; i < len; i++) {
            // Bytes are read straight from data, so the payload's read index is untouched; a
            // negative byte such as -56 is sign-extended, but accumulate masks with 0xFF, so only
            // its eight bits count.
            crc = CRC.accumulate(payload.data[i], crc);
        }
        return CRC.accumulate(CRC.crcExtra(msgid), crc);
    }

    public byte[] encodePacket() {
        // Six header bytes, len payload bytes and two CRC bytes: a 9-byte HEARTBEAT payload gives
        // a 17-byte frame.
        byte[] buffer = new byte[6 + len + 2];
        buffer[0] = (byte) MAVLINK_STX;
        buffer[1] = (byte) len;
        buffer[2] = (byte) seq;
        buffer[3] = (byte) sysid;
        buffer[4] = (byte) compid;
        buffer[5] = (byte) msgid;
        System.arraycopy(payload.data, 0, buffer, 6, len);
        int crc = generateCRC();
        // Low byte first: a checksum of 0x1234 is written as 0x34 then 0x12.
        buffer[6 + len] = (byte) crc;
        buffer[7 + len] = (byte) (crc >> 8);
        return buffer;
    }

    /** Decodes the payload into the message class of msgid, or null for a message not known here. */
    public MAVLinkMessage unpack() {
        // Each case's constructor copies sysid and compid and decodes the payload from its first
        // byte.
        switch (msgid) {
        case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
            return new msg_heartbeat(this);
        case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS:
            return new msg_sys_status(this);
        case msg_set_mode.MAVLINK_MSG_ID_SET_MODE:
            return new msg_set_mode(this);
        case msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ:
            return new msg_param_request_read(this);
        case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE:
            return new msg_param_value(this);
        case msg_param_set.MAVLINK_MSG_ID_PARAM_SET:
            return new msg_param_set(this);
        case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
            return new msg_gps_raw_int(this);
        case msg_raw_imu.MAVLINK_MSG_ID_RAW_IMU:
            return new msg_raw_imu(this);
        case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
            return new msg_attitude(this);
        case msg_rc_channels_raw.MAVLINK_MSG_ID_RC_CHANNELS_RAW:
            return new msg_rc_channels_raw(this);
        case msg_mission_item.MAVLINK_MSG_ID_MISSION_ITEM:
            return new msg_mission_item(this);
        case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST:
            return new msg_mission_request(this);
        case msg_mission_request_list.MAVLINK_MSG_ID_MISSION_REQUEST_LIST:
            return new msg_mission_request_list(this);
        case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT:
            return new msg_mission_count(this);
        case msg_request_data_stream.MAVLINK_MSG_ID_REQUEST_DATA_STREAM:
            return new msg_request_data_stream(this);
        case msg_rc_channels_override.MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE:
            return new msg_rc_channels_override(this);
        case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
            return new msg_vfr_hud(this);
        case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG:
            return new msg_command_long(this);
        case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:
            return new msg_command_ack(this);
        case msg_sensor_offsets.MAVLINK_MSG_ID_SENSOR_OFFSETS:
            return new msg_sensor_offsets(this);
        case msg_radio.MAVLINK_MSG_ID_RADIO:
            return new msg_radio(this);
        case msg_sample_point_t.MAVLINK_MSG_ID_SAMPLE_POINTS:
            return new msg_sample_point_t(this);
        case msg_water_quality_params.MAVLINK_MSG_ID_WATER_QUALITY:
            return new msg_water_quality_params(this);
        default:
            return null;
        }
    }
}
