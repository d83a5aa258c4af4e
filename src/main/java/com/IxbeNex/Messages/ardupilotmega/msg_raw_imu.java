/*
 * Packs and unpacks raw inertial sensor samples: a 64-bit timestamp followed by nine 16-bit
 * readings, three each for accelerometer, gyro and magnetometer on x, y and z. The packet
 * constructor keeps the sender's ids and decodes the payload. pack writes the same sequence into a
 * fresh packet with fixed sender ids. MavLinkMsgHandler passes decoded instances whole to
 * drone.imu.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 27 (RAW_IMU): raw accelerometer, gyro and magnetometer readings.
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_raw_imu extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_RAW_IMU = 27;
    /**
     * The payload is 8 + 9 × 2 = 26 bytes: time_usec at 0 to 7, then xacc at 8 through zmag at 24.
     */
    public static final int MAVLINK_MSG_LENGTH = 26;
    private static final long serialVersionUID = MAVLINK_MSG_ID_RAW_IMU;
    public long time_usec;
    /**
     * Each axis reading is a signed 16-bit value covering -32768 to 32767, so no masking is
     * needed.
     */
    public short xacc;
    public short yacc;
    public short zacc;
    public short xgyro;
    public short ygyro;
    public short zgyro;
    public short xmag;
    public short ymag;
    public short zmag;

    public msg_raw_imu() {
        this.msgid = MAVLINK_MSG_ID_RAW_IMU;
    }

    public msg_raw_imu(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_RAW_IMU;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_RAW_IMU;
        packet.payload.putLong(this.time_usec);
        packet.payload.putShort(this.xacc);
        packet.payload.putShort(this.yacc);
        packet.payload.putShort(this.zacc);
        packet.payload.putShort(this.xgyro);
        packet.payload.putShort(this.ygyro);
        packet.payload.putShort(this.zgyro);
        packet.payload.putShort(this.xmag);
        packet.payload.putShort(this.ymag);
        packet.payload.putShort(this.zmag);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // unpack must read in the order pack writes. All nine readings are the same size, so
        // swapping two lines here would silently swap two axes with no error.
        payload.resetIndex();
        this.time_usec = payload.getLong();
        this.xacc = payload.getShort();
        this.yacc = payload.getShort();
        this.zacc = payload.getShort();
        this.xgyro = payload.getShort();
        this.ygyro = payload.getShort();
        this.zgyro = payload.getShort();
        this.xmag = payload.getShort();
        this.ymag = payload.getShort();
        this.zmag = payload.getShort();
    }
}
