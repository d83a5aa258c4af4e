/*
 * Converts GPS_RAW_INT between fields and a 30-byte payload, with pack and unpack walking the
 * fields in one shared order; a received packet is decoded through the packet constructor.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 24 (GPS_RAW_INT): raw GPS fix; lat/lon in degrees * 1e7, alt in mm.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_gps_raw_int extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
    /**
     * 8 + 3 × 4 + 4 × 2 + 2 × 1 = 30 bytes.
     */
    public static final int MAVLINK_MSG_LENGTH = 30;
    private static final long serialVersionUID = MAVLINK_MSG_ID_GPS_RAW_INT;
    public long time_usec;
    /**
     * A latitude of 12.5 degrees is carried as 125000000.
     */
    public int lat;
    public int lon;
    public int alt;
    public short eph;
    public short epv;
    public short vel;
    public short cog;
    public byte fix_type;
    public byte satellites_visible;

    public msg_gps_raw_int() {
        this.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
    }

    public msg_gps_raw_int(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        // putLong writes the low 32 bits first, then the high 32 bits, each little-endian.
        packet.payload.putLong(this.time_usec);
        packet.payload.putInt(this.lat);
        packet.payload.putInt(this.lon);
        packet.payload.putInt(this.alt);
        packet.payload.putShort(this.eph);
        packet.payload.putShort(this.epv);
        packet.payload.putShort(this.vel);
        packet.payload.putShort(this.cog);
        // Both bytes are signed in Java; a fix_type or satellite count above 127 reads back
        // negative.
        packet.payload.putByte(this.fix_type);
        packet.payload.putByte(this.satellites_visible);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        // getLong masks the low word with 0xFFFFFFFFL, so a low half such as 0x80000000 does not
        // sign-fill the high half.
        this.time_usec = payload.getLong();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.eph = payload.getShort();
        this.epv = payload.getShort();
        this.vel = payload.getShort();
        this.cog = payload.getShort();
        this.fix_type = payload.getByte();
        this.satellites_visible = payload.getByte();
    }
}
