/*
 * Decodes and encodes raw RC input readings: a boot-time millisecond stamp, eight 16-bit channel
 * values, a port byte and an rssi byte. Received packets become instances through the packet
 * constructor, and MavLinkMsgHandler passes each one whole to drone.rc.setRcInputValues. pack
 * writes the same fields in the same order with fixed sender ids.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 35 (RC_CHANNELS_RAW): raw RC input PWM values of channels 1 to 8.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_rc_channels_raw extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RC_CHANNELS_RAW = 35;
    /**
     * The payload is 4 + 8 × 2 + 1 + 1 = 22 bytes: time_boot_ms at 0, chan1_raw at 4 through
     * chan8_raw at 18, port at 20 and rssi at 21.
     */
    public static final int MAVLINK_MSG_LENGTH = 22;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
    /**
     * This is unsigned 32-bit on the wire but held in a signed int. After about 24.8 days of
     * uptime (2^31 ms) it reads back negative unless widened with & 0xFFFFFFFFL.
     */
    public int time_boot_ms;
    /**
     * Channel shorts read back negative above 32767 unless masked with 0xFFFF.
     */
    public short chan1_raw;
    public short chan2_raw;
    public short chan3_raw;
    public short chan4_raw;
    public short chan5_raw;
    public short chan6_raw;
    public short chan7_raw;
    public short chan8_raw;
    public byte port;
    /**
     * The wire value runs 0 to 255, so values above 127 read back negative in Java without & 0xFF.
     */
    public byte rssi;

    public msg_rc_channels_raw() {
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
    }

    public msg_rc_channels_raw(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS_RAW;
        // The four-byte stamp goes first, so every channel value starts at an even offset from 4
        // on.
        packet.payload.putInt(this.time_boot_ms);
        packet.payload.putShort(this.chan1_raw);
        packet.payload.putShort(this.chan2_raw);
        packet.payload.putShort(this.chan3_raw);
        packet.payload.putShort(this.chan4_raw);
        packet.payload.putShort(this.chan5_raw);
        packet.payload.putShort(this.chan6_raw);
        packet.payload.putShort(this.chan7_raw);
        packet.payload.putShort(this.chan8_raw);
        packet.payload.putByte(this.port);
        packet.payload.putByte(this.rssi);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_boot_ms = payload.getInt();
        this.chan1_raw = payload.getShort();
        this.chan2_raw = payload.getShort();
        this.chan3_raw = payload.getShort();
        this.chan4_raw = payload.getShort();
        this.chan5_raw = payload.getShort();
        this.chan6_raw = payload.getShort();
        this.chan7_raw = payload.getShort();
        this.chan8_raw = payload.getShort();
        this.port = payload.getByte();
        this.rssi = payload.getByte();
    }
}
