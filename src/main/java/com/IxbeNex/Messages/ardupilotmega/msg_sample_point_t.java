/*
 * Holds one sample-point message (id 179) and converts it to and from a MAVLink packet payload.
 * pack writes time, lat, lng, water_v, wp_n, water_n and depth in that order, and unpack reads
 * them back in the same order, so the two must change together. The packet constructor copies the
 * sender ids and then unpacks.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

public class msg_sample_point_t extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SAMPLE_POINTS = 179;
    public static final int MAVLINK_MSG_LENGTH = 23;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SAMPLE_POINTS;
    public byte depth;
    public float lat;
    public float lng;
    public long time;
    public byte water_n;
    public float water_v;
    public byte wp_n;

    public msg_sample_point_t() {
        this.msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        // The 23 bytes are the 8-byte time, three 4-byte floats and three single bytes written
        // below, so adding or removing a field means changing this length.
        packet.len = MAVLINK_MSG_LENGTH;
        // Outgoing sender ids are fixed here, whereas the packet constructor keeps those of the
        // received packet.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
        packet.payload.putLong(this.time);
        packet.payload.putFloat(this.lat);
        packet.payload.putFloat(this.lng);
        packet.payload.putFloat(this.water_v);
        packet.payload.putByte(this.wp_n);
        packet.payload.putByte(this.water_n);
        packet.payload.putByte(this.depth);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time = payload.getLong();
        this.lat = payload.getFloat();
        this.lng = payload.getFloat();
        this.water_v = payload.getFloat();
        this.wp_n = payload.getByte();
        this.water_n = payload.getByte();
        this.depth = payload.getByte();
    }

    public msg_sample_point_t(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
        unpack(mavLinkPacket.payload);
    }
}
