/*
 * Moves ATTITUDE values between fields and payload bytes: pack appends them to a fresh packet and
 * unpack reads them back from the first byte in the same order, so any field added must go into
 * both methods and into MAVLINK_MSG_LENGTH.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 30 (ATTITUDE): roll, pitch, yaw in radians and their rates.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_attitude extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_ATTITUDE = 30;
    /**
     * One int and six floats: 4 + 6 × 4 = 28.
     */
    public static final int MAVLINK_MSG_LENGTH = 28;
    private static final long serialVersionUID = MAVLINK_MSG_ID_ATTITUDE;
    public int time_boot_ms;
    public float roll;
    public float pitch;
    public float yaw;
    public float rollspeed;
    public float pitchspeed;
    public float yawspeed;

    public msg_attitude() {
        this.msgid = MAVLINK_MSG_ID_ATTITUDE;
    }

    public msg_attitude(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_ATTITUDE;
        // A payload shorter than 28 bytes decodes the missing fields as zero, because reads run on
        // into the zero-filled payload array.
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packet from pack carries sysid 255 and compid 190; the sysid and compid fields of
        // this object are not written.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_ATTITUDE;
        packet.payload.putInt(this.time_boot_ms);
        packet.payload.putFloat(this.roll);
        packet.payload.putFloat(this.pitch);
        packet.payload.putFloat(this.yaw);
        packet.payload.putFloat(this.rollspeed);
        packet.payload.putFloat(this.pitchspeed);
        packet.payload.putFloat(this.yawspeed);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.time_boot_ms = payload.getInt();
        this.roll = payload.getFloat();
        this.pitch = payload.getFloat();
        this.yaw = payload.getFloat();
        this.rollspeed = payload.getFloat();
        this.pitchspeed = payload.getFloat();
        this.yawspeed = payload.getFloat();
    }
}
