/*
 * Carries one parameter's float value with its index, the total parameter count, its 16-byte name
 * and its type byte, and converts between these fields and a packet payload. The packet
 * constructor decodes a received message and hands it to unpack. pack builds an outgoing payload
 * in the same field order that unpack reads.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 22 (PARAM_VALUE): one parameter value, sent on request or after a change.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_param_value extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_VALUE = 22;
    /**
     * The payload is 4 + 2 + 2 + 16 + 1 = 25 bytes: param_value at 0, param_count at 4,
     * param_index at 6, param_id at 8 to 23, and param_type at 24.
     */
    public static final int MAVLINK_MSG_LENGTH = 25;
    private static final long serialVersionUID = MAVLINK_MSG_ID_PARAM_VALUE;
    public float param_value;
    /**
     * Count and index are unsigned on the wire but Java shorts are signed, so values above 32767
     * read back negative unless masked with 0xFFFF.
     */
    public short param_count;
    public short param_index;
    public byte[] param_id = new byte[16];
    public byte param_type;

    public msg_param_value() {
        this.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
    }

    public msg_param_value(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed, whatever sysid and compid this object holds.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        packet.payload.putFloat(this.param_value);
        packet.payload.putShort(this.param_count);
        packet.payload.putShort(this.param_index);
        for (int i = 0; i < param_id.length; i++) {
            packet.payload.putByte(this.param_id[i]);
        }
        packet.payload.putByte(this.param_type);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        this.param_value = payload.getFloat();
        this.param_count = payload.getShort();
        this.param_index = payload.getShort();
        for (int i = 0; i < this.param_id.length; i++) {
            this.param_id[i] = payload.getByte();
        }
        this.param_type = payload.getByte();
    }

    public void setParam_Id(String id) {
        setName(param_id, id);
    }

    public String getParam_Id() {
        return getName(param_id);
    }
}
