/*
 * Converts COMMAND_LONG between fields and a 33-byte payload; pack writes the seven parameters,
 * the command, then the three single-byte fields, and unpack reads them back in that order from
 * the first byte.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 76 (COMMAND_LONG): a MAV_CMD with up to seven parameters.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_command_long extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_COMMAND_LONG = 76;
    /**
     * Seven floats, a short and three bytes: 7 × 4 + 2 + 3 = 33.
     */
    public static final int MAVLINK_MSG_LENGTH = 33;
    private static final long serialVersionUID = MAVLINK_MSG_ID_COMMAND_LONG;
    public float param1;
    public float param2;
    public float param3;
    public float param4;
    public float param5;
    public float param6;
    public float param7;
    public short command;
    /**
     * Byte fields are signed: a target system of 200 is stored and read as -56, though the wire
     * byte is the same 0xC8.
     */
    public byte target_system;
    public byte target_component;
    public byte confirmation;

    public msg_command_long() {
        this.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
    }

    public msg_command_long(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The packet takes sysid 255 and compid 190 whatever this object's sysid and compid hold.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_LONG;
        packet.payload.putFloat(this.param1);
        packet.payload.putFloat(this.param2);
        packet.payload.putFloat(this.param3);
        packet.payload.putFloat(this.param4);
        packet.payload.putFloat(this.param5);
        packet.payload.putFloat(this.param6);
        packet.payload.putFloat(this.param7);
        // Little-endian: command 400 (0x0190) goes out as 0x90 then 0x01.
        packet.payload.putShort(this.command);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        packet.payload.putByte(this.confirmation);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Without the rewind, a second unpack of the same payload would continue past the bytes
        // already read.
        payload.resetIndex();
        this.param1 = payload.getFloat();
        this.param2 = payload.getFloat();
        this.param3 = payload.getFloat();
        this.param4 = payload.getFloat();
        this.param5 = payload.getFloat();
        this.param6 = payload.getFloat();
        this.param7 = payload.getFloat();
        this.command = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.confirmation = payload.getByte();
    }
}
