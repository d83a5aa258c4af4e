/*
 * Serializes an RC override command, eight 16-bit channel values followed by the target system and
 * component bytes, and parses the same layout back. To send one, a caller fills the public channel
 * and target fields and hands the result of pack to a MAVLinkOutputStream, as MavLinkModes does
 * for its messages. The packet constructor keeps the sender's ids and decodes the payload through
 * unpack.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 70 (RC_CHANNELS_OVERRIDE): overrides RC channels 1 to 8; 0 hands a channel back to the receiver.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_rc_channels_override extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE = 70;
    /**
     * The payload is 8 × 2 + 2 = 18 bytes: chan1_raw at 0 through chan8_raw at 14, target_system
     * at 16 and target_component at 17.
     */
    public static final int MAVLINK_MSG_LENGTH = 18;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
    /**
     * Channel values are unsigned 16-bit on the wire, but a Java short holds at most 32767, so
     * larger values read back negative unless masked with 0xFFFF; a typical 1500 is unaffected.
     */
    public short chan1_raw;
    public short chan2_raw;
    public short chan3_raw;
    public short chan4_raw;
    public short chan5_raw;
    public short chan6_raw;
    public short chan7_raw;
    public short chan8_raw;
    public byte target_system;
    public byte target_component;

    public msg_rc_channels_override() {
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
    }

    public msg_rc_channels_override(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed at 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RC_CHANNELS_OVERRIDE;
        packet.payload.putShort(this.chan1_raw);
        packet.payload.putShort(this.chan2_raw);
        packet.payload.putShort(this.chan3_raw);
        packet.payload.putShort(this.chan4_raw);
        packet.payload.putShort(this.chan5_raw);
        packet.payload.putShort(this.chan6_raw);
        packet.payload.putShort(this.chan7_raw);
        packet.payload.putShort(this.chan8_raw);
        packet.payload.putByte(this.target_system);
        packet.payload.putByte(this.target_component);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reading must follow the order pack writes in. The eight channel shorts cannot be told
        // apart by size, so a swapped line would move a value to the wrong channel without any
        // error.
        payload.resetIndex();
        this.chan1_raw = payload.getShort();
        this.chan2_raw = payload.getShort();
        this.chan3_raw = payload.getShort();
        this.chan4_raw = payload.getShort();
        this.chan5_raw = payload.getShort();
        this.chan6_raw = payload.getShort();
        this.chan7_raw = payload.getShort();
        this.chan8_raw = payload.getShort();
        this.target_system = payload.getByte();
        this.target_component = payload.getByte();
    }
}
