package com.IxbeNex.Messages;

/**
 * Reads a MAVLink 1.0 stream one byte at a time. A frame is returned once its last CRC byte is in
 * and the checksum matches; a frame with a bad checksum is dropped and the search for 0xFE
 * starts again.
 */
public class Parser {
    private enum State {
        IDLE, GOT_STX, GOT_LENGTH, GOT_SEQ, GOT_SYSID, GOT_COMPID, GOT_MSGID, GOT_PAYLOAD, GOT_CRC1
    }

    private State state = State.IDLE;
    /**
     * This is the packet being filled. A new one is made after each 0xFE seen in IDLE.
     */
    private MAVLinkPacket m;
    private int crcLow;

    public MAVLinkPacket mavlink_parse_char(int c) {
        c &= 0xFF;
        switch (state) {
        case IDLE:
            if (c == MAVLinkPacket.MAVLINK_STX) {
                state = State.GOT_STX;
            }
            break;
        case GOT_STX:
            // Seq 0 only keeps this from taking a send sequence number. The frame's own seq
            // overwrites it on the next byte.
            m = new MAVLinkPacket(0);
            m.len = c;
            state = State.GOT_LENGTH;
            break;
        case GOT_LENGTH:
            m.seq = c;
            state = State.GOT_SEQ;
            break;
        case GOT_SEQ:
            m.sysid = c;
            state = State.GOT_SYSID;
            break;
        case GOT_SYSID:
            m.compid = c;
            state = State.GOT_COMPID;
            break;
        case GOT_COMPID:
            m.msgid = c;
            // A zero-length payload skips straight to the CRC bytes.
            state = m.len == 0 ? State.GOT_PAYLOAD : State.GOT_MSGID;
            break;
        case GOT_MSGID:
            m.payload.putByte((byte) c);
            if (m.payload.size() == m.len) {
                state = State.GOT_PAYLOAD;
            }
            break;
        case GOT_PAYLOAD:
            crcLow = c;
            state = State.GOT_CRC1;
            break;
        case GOT_CRC1:
            // The state returns to IDLE either way, so a bad frame is dropped and the next 0xFE
            // starts a new one.
            state = State.IDLE;
            if (m.generateCRC() == (crcLow | (c << 8))) {
                return m;
            }
            break;
        }
        return null;
    }
}
