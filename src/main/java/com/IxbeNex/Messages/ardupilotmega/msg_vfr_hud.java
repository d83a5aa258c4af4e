/*
 * Converts the HUD payload to and from four floats (airspeed, groundspeed, alt, climb) followed by
 * heading and throttle as 16-bit values. MavLinkMsgHandler takes only groundspeed from a decoded
 * instance and passes it to drone.speed. pack writes the same sequence with fixed sender ids.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 74 (VFR_HUD): air and ground speed (m/s), heading, throttle, altitude and climb.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_vfr_hud extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_VFR_HUD = 74;
    /**
     * The payload is 4 × 4 + 2 × 2 = 20 bytes: the floats at 0 to 15, heading at 16 and throttle
     * at 18.
     */
    public static final int MAVLINK_MSG_LENGTH = 20;
    private static final long serialVersionUID = MAVLINK_MSG_ID_VFR_HUD;
    public float airspeed;
    public float groundspeed;
    public float alt;
    public float climb;
    /**
     * Heading and throttle are read as signed shorts, so wire values above 32767 would come back
     * negative.
     */
    public short heading;
    public short throttle;

    public msg_vfr_hud() {
        this.msgid = MAVLINK_MSG_ID_VFR_HUD;
    }

    public msg_vfr_hud(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_VFR_HUD;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed at 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_VFR_HUD;
        packet.payload.putFloat(this.airspeed);
        packet.payload.putFloat(this.groundspeed);
        packet.payload.putFloat(this.alt);
        packet.payload.putFloat(this.climb);
        packet.payload.putShort(this.heading);
        packet.payload.putShort(this.throttle);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // All four floats are the same size, so a reordered read here gives swapped values with no
        // error.
        payload.resetIndex();
        this.airspeed = payload.getFloat();
        this.groundspeed = payload.getFloat();
        this.alt = payload.getFloat();
        this.climb = payload.getFloat();
        this.heading = payload.getShort();
        this.throttle = payload.getShort();
    }
}
