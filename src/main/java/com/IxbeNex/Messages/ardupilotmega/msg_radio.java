/*
 * Maps the telemetry radio status payload to and from fields: two 16-bit counters followed by five
 * single-byte readings. Decoding a packet keeps the sender's ids and fills every field. pack
 * rebuilds the payload in the same order. MavLinkMsgHandler reads only rssi from a decoded
 * instance.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 166 (RADIO): telemetry radio status: local/remote RSSI, noise, buffer, errors (ardupilotmega).
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_radio extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RADIO = 166;
    /**
     * The payload is 2 + 2 + 5 × 1 = 9 bytes: the two shorts at 0 to 3, then the bytes at 4 to 8.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RADIO;
    public short rxerrors;
    public short fixed;
    /**
     * Byte fields hold 0 to 255 on the wire but are signed in Java, so a reading of 200 arrives as
     * -56; that is why the handler applies & 0xFF.
     */
    public byte rssi;
    public byte remrssi;
    public byte txbuf;
    public byte noise;
    public byte remnoise;

    public msg_radio() {
        this.msgid = MAVLINK_MSG_ID_RADIO;
    }

    public msg_radio(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RADIO;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed copy gets the fixed sender ids 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RADIO;
        packet.payload.putShort(this.rxerrors);
        packet.payload.putShort(this.fixed);
        packet.payload.putByte(this.rssi);
        packet.payload.putByte(this.remrssi);
        packet.payload.putByte(this.txbuf);
        packet.payload.putByte(this.noise);
        packet.payload.putByte(this.remnoise);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.rxerrors = payload.getShort();
        this.fixed = payload.getShort();
        this.rssi = payload.getByte();
        this.remrssi = payload.getByte();
        this.txbuf = payload.getByte();
        this.noise = payload.getByte();
        this.remnoise = payload.getByte();
    }
}
