/*
 * Converts HEARTBEAT between fields and a 9-byte payload; pack and unpack share the field order,
 * and a received packet is decoded by the packet constructor.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 0 (HEARTBEAT): vehicle type, mode flags, custom (flight) mode and status.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_heartbeat extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    /**
     * One int and five bytes: 4 + 5 = 9.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;
    private static final long serialVersionUID = MAVLINK_MSG_ID_HEARTBEAT;
    /**
     * ApmModes.getMode maps this number to a Rover mode, e.g. 4 to ROVER_HOLD; a number it lacks
     * gives UNKNOWN.
     */
    public int custom_mode;
    public byte type;
    public byte autopilot;
    /**
     * Signed byte: a value with bit 7 set, such as 0x81, reads as -127, so test flags with &
     * rather than comparing magnitudes.
     */
    public byte base_mode;
    public byte system_status;
    public byte mavlink_version;

    public msg_heartbeat() {
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
    }

    public msg_heartbeat(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Packets built here always carry sysid 255 and compid 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        packet.payload.putInt(this.custom_mode);
        packet.payload.putByte(this.type);
        packet.payload.putByte(this.autopilot);
        packet.payload.putByte(this.base_mode);
        packet.payload.putByte(this.system_status);
        packet.payload.putByte(this.mavlink_version);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.custom_mode = payload.getInt();
        this.type = payload.getByte();
        this.autopilot = payload.getByte();
        this.base_mode = payload.getByte();
        this.system_status = payload.getByte();
        this.mavlink_version = payload.getByte();
    }
}
