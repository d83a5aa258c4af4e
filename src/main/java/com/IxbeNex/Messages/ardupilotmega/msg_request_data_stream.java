/*
 * Builds and reads the data-stream request: a 16-bit rate followed by the target system, target
 * component, stream id and start/stop flag. pack produces the payload for sending, and the packet
 * constructor decodes one; both use the same field order.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 66 (REQUEST_DATA_STREAM): starts (start_stop 1) or stops a data stream at a rate in Hz.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_request_data_stream extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_REQUEST_DATA_STREAM = 66;
    /**
     * The payload is 2 + 4 × 1 = 6 bytes: req_message_rate at 0 and 1, then the four single bytes
     * at 2 to 5.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;
    private static final long serialVersionUID = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
    /**
     * The wire field is unsigned 16-bit but is held in a signed short, so rates above 32767 would
     * read back negative.
     */
    public short req_message_rate;
    public byte target_system;
    public byte target_component;
    public byte req_stream_id;
    public byte start_stop;

    public msg_request_data_stream() {
        this.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
    }

    public msg_request_data_stream(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every outgoing request carries the fixed sender ids 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
        packet.payload.putShort(this.req_message_rate);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        packet.payload.putByte(this.req_stream_id);
        packet.payload.putByte(this.start_stop);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reads must match the order pack writes in; the four bytes are all the same size, so a
        // swap would go unnoticed.
        payload.resetIndex();
        this.req_message_rate = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
        this.req_stream_id = payload.getByte();
        this.start_stop = payload.getByte();
    }
}
