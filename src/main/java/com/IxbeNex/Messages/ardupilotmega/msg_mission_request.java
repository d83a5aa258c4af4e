/*
 * Converts MISSION_REQUEST between a sequence number, two target bytes and a 4-byte payload, with
 * pack and unpack sharing one order.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 40 (MISSION_REQUEST): asks for the mission item with the given seq.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_mission_request extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_REQUEST = 40;
    /**
     * 2 + 1 + 1 = 4 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_REQUEST;
    /**
     * The requested item index, stored signed: 40000 reads back as -25536.
     */
    public short seq;
    public byte target_system;
    public byte target_component;

    public msg_mission_request() {
        this.msgid = MAVLINK_MSG_ID_MISSION_REQUEST;
    }

    public msg_mission_request(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_REQUEST;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        // Sent with sysid 255 and compid 190 regardless of this object's own sysid and compid.
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_REQUEST;
        // Index 5 goes out as 0x05, 0x00, followed by the two target bytes.
        packet.payload.putShort(this.seq);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Decoding starts from the first byte after this rewind.
        payload.resetIndex();
        this.seq = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }
}
