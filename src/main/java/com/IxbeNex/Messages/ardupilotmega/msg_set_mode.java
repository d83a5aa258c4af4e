/*
 * Holds a mode-change request and converts it to and from a payload: the 32-bit custom mode
 * followed by the target system and base mode bytes. MavLinkModes.changeFlightMode fills it and
 * sends the result of pack; the packet constructor decodes a received one.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 11 (SET_MODE): sets the base mode flags and custom mode of a target system.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_set_mode extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SET_MODE = 11;
    /**
     * The payload is 4 + 1 + 1 = 6 bytes: custom_mode at 0 to 3, target_system at 4 and base_mode
     * at 5.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SET_MODE;
    /**
     * MavLinkModes stores ApmModes.getNumber() here and sets base_mode to 1.
     */
    public int custom_mode;
    public byte target_system;
    public byte base_mode;

    public msg_set_mode() {
        this.msgid = MAVLINK_MSG_ID_SET_MODE;
    }

    public msg_set_mode(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SET_MODE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed copy gets the fixed sender ids 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SET_MODE;
        packet.payload.putInt(this.custom_mode);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.base_mode);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.custom_mode = payload.getInt();
        this.target_system = payload.getByte();
        this.base_mode = payload.getByte();
    }
}
