/*
 * Builds and parses the PARAM_REQUEST_READ payload: pack writes the fields into a new packet, and
 * unpack reads them back in the same sequence. The parameter name is kept as raw bytes in
 * param_id, which is filled and read through the inherited setName and getName helpers.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 20 (PARAM_REQUEST_READ): asks for one parameter by name (param_index -1) or by index.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_param_request_read extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_PARAM_REQUEST_READ = 20;
    /**
     * The payload is 2 + 1 + 1 + 16 = 20 bytes: param_index at offset 0, the two target bytes at 2
     * and 3, and param_id at 4 to 19.
     */
    public static final int MAVLINK_MSG_LENGTH = 20;
    private static final long serialVersionUID = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
    /**
     * A value of -1 fits the signed short and goes out as two 0xFF bytes.
     */
    public short param_index;
    public byte target_system;
    public byte target_component;
    public byte[] param_id = new byte[16];

    public msg_param_request_read() {
        this.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
    }

    public msg_param_request_read(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed copy carries the fixed sender ids 255 and 190, not the sysid and compid
        // that a decoded message keeps.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_PARAM_REQUEST_READ;
        packet.payload.putShort(this.param_index);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        for (int i = 0; i < param_id.length; i++) {
            packet.payload.putByte(this.param_id[i]);
        }
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reads must follow the exact order pack writes in, or every later field shifts.
        payload.resetIndex();
        this.param_index = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        for (int i = 0; i < this.param_id.length; i++) {
            this.param_id[i] = payload.getByte();
        }
    }

    public void setParam_Id(String id) {
        setName(param_id, id);
    }

    public String getParam_Id() {
        return getName(param_id);
    }
}
