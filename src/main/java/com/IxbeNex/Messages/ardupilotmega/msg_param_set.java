/*
 * Encodes and decodes PARAM_SET: pack copies the float value, the target ids, the 16 name bytes
 * and the type byte into a new packet, and unpack reads them back in that sequence. Callers set
 * the name with setParam_Id, which passes the string to the inherited setName over the fixed
 * 16-byte param_id array.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 23 (PARAM_SET): writes one parameter; the vehicle answers with PARAM_VALUE.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_param_set extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_SET = 23;
    /**
     * The payload is 4 + 1 + 1 + 16 + 1 = 23 bytes: param_value at 0, the targets at 4 and 5,
     * param_id at 6 to 21, and param_type at 22.
     */
    public static final int MAVLINK_MSG_LENGTH = 23;
    private static final long serialVersionUID = MAVLINK_MSG_ID_PARAM_SET;
    public float param_value;
    public byte target_system;
    public byte target_component;
    /**
     * The array is fixed at 16 bytes, and pack and unpack loop over its length, so resizing it
     * would move the payload size away from MAVLINK_MSG_LENGTH.
     */
    public byte[] param_id = new byte[16];
    public byte param_type;

    public msg_param_set() {
        this.msgid = MAVLINK_MSG_ID_PARAM_SET;
    }

    public msg_param_set(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_SET;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed at 255 and 190 for every packed message.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_PARAM_SET;
        packet.payload.putFloat(this.param_value);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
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
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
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
