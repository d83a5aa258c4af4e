/*
 * Converts MISSION_COUNT between a count, two target bytes and a 4-byte payload, with pack and
 * unpack in the same order.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 44 (MISSION_COUNT): number of mission items.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_mission_count extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_COUNT = 44;
    /**
     * 2 + 1 + 1 = 4 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 4;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_COUNT;
    /**
     * Stored signed: a count of 40000 reads back as -25536, and count & 0xFFFF gives 40000 again.
     */
    public short count;
    public byte target_system;
    public byte target_component;

    public msg_mission_count() {
        this.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
    }

    public msg_mission_count(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_COUNT;
        // The count goes first as two little-endian bytes: 3 is written 0x03, 0x00.
        packet.payload.putShort(this.count);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so decoding always starts at the count.
        payload.resetIndex();
        this.count = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }
}
