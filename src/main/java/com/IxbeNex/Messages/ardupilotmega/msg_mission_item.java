/*
 * Converts MISSION_ITEM between its fourteen fields and a 37-byte payload: pack writes the floats,
 * then the two shorts, then the five bytes, and unpack reads them back in that exact order from
 * the first byte. The packet constructor decodes a received item; the no-argument constructor
 * leaves every field zero for a caller to fill before pack.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 39 (MISSION_ITEM): one mission item (item 0 is home); current = 2 makes it a guided go-to point.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_mission_item extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_MISSION_ITEM = 39;
    /**
     * 7 × 4 + 2 × 2 + 5 × 1 = 37.
     */
    public static final int MAVLINK_MSG_LENGTH = 37;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MISSION_ITEM;
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float x;
    public float y;
    public float z;
    /**
     * Signed short: a seq above 32767 reads back negative; seq & 0xFFFF gives the index.
     */
    public short seq;
    public short command;
    public byte target_system;
    public byte target_component;
    public byte frame;
    public byte current;
    public byte autocontinue;

    public msg_mission_item() {
        this.msgid = MAVLINK_MSG_ID_MISSION_ITEM;
    }

    public msg_mission_item(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MISSION_ITEM;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        // len must stay 37, since encodePacket copies exactly len bytes of the payload after the
        // header.
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MISSION_ITEM;
        packet.payload.putFloat(this.param1);
        packet.payload.putFloat(this.param2);
        packet.payload.putFloat(this.param3);
        packet.payload.putFloat(this.param4);
        packet.payload.putFloat(this.x);
        packet.payload.putFloat(this.y);
        packet.payload.putFloat(this.z);
        // seq precedes command, so swapping these two lines would send each value in the other's
        // slot.
        packet.payload.putShort(this.seq);
        packet.payload.putShort(this.command);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        packet.payload.putByte(this.frame);
        packet.payload.putByte(this.current);
        packet.payload.putByte(this.autocontinue);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // A received item shorter than 37 bytes decodes its missing trailing bytes as zero from
        // the zero-filled payload array.
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.x = payload.getFloat();
        this.y = payload.getFloat();
        this.z = payload.getFloat();
        this.seq = payload.getShort();
        this.command = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.frame = payload.getByte();
        this.current = payload.getByte();
        this.autocontinue = payload.getByte();
    }
}
