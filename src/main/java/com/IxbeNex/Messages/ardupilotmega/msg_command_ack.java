/*
 * Converts COMMAND_ACK between its two fields and a 3-byte payload, with pack and unpack using the
 * same order.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 77 (COMMAND_ACK): result of a command (0 = accepted).
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_command_ack extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    /**
     * A short and a byte: 2 + 1 = 3.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;
    private static final long serialVersionUID = MAVLINK_MSG_ID_COMMAND_ACK;
    /**
     * Signed Java types: a command id above 32767 or a result above 127 reads back negative, so
     * mask with 0xFFFF or 0xFF for the unsigned value.
     */
    public short command;
    public byte result;

    public msg_command_ack() {
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
    }

    public msg_command_ack(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        packet.payload.putShort(this.command);
        packet.payload.putByte(this.result);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinding lets the same payload be decoded more than once.
        payload.resetIndex();
        this.command = payload.getShort();
        this.result = payload.getByte();
    }
}
