/*
 * Holds a water-quality message (id 180) with a timestamp, a position, seven numeric parameters
 * and numID, and converts it to and from a MAVLink payload. pack and unpack walk the fields in one
 * shared order, widest types first, so any change to one must be mirrored in the other.
 * Constructing from a packet keeps its sender ids and decodes the payload.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

public class msg_water_quality_params extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_WATER_QUALITY = 180;
    public static final int MAVLINK_MSG_LENGTH = 33;
    private static final long serialVersionUID = MAVLINK_MSG_ID_WATER_QUALITY;
    public float lat;
    public float lng;
    public byte numID;
    public int param1;
    public short param2;
    public short param3;
    public short param4;
    public short param5;
    public short param6;
    public short param7;
    public long time;

    public msg_water_quality_params() {
        this.msgid = MAVLINK_MSG_ID_WATER_QUALITY;
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        // The 33 bytes add up as 8 (time) + 4 + 4 (lat, lng) + 4 (param1) + 6 × 2 (param2 to
        // param7) + 1 (numID).
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_WATER_QUALITY;
        packet.payload.putLong(this.time);
        packet.payload.putFloat(this.lat);
        packet.payload.putFloat(this.lng);
        packet.payload.putInt(this.param1);
        packet.payload.putShort(this.param2);
        packet.payload.putShort(this.param3);
        packet.payload.putShort(this.param4);
        packet.payload.putShort(this.param5);
        packet.payload.putShort(this.param6);
        packet.payload.putShort(this.param7);
        packet.payload.putByte(this.numID);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reading starts over at the payload's beginning, since fields are located only by their
        // position in this sequence.
        payload.resetIndex();
        this.time = payload.getLong();
        this.lat = payload.getFloat();
        this.lng = payload.getFloat();
        this.param1 = payload.getInt();
        this.param2 = payload.getShort();
        this.param3 = payload.getShort();
        this.param4 = payload.getShort();
        this.param5 = payload.getShort();
        this.param6 = payload.getShort();
        this.param7 = payload.getShort();
        // numID is the last byte, at offset 32 of the 33.
        this.numID = payload.getByte();
    }

    public msg_water_quality_params(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_WATER_QUALITY;
        unpack(mavLinkPacket.payload);
    }
}
