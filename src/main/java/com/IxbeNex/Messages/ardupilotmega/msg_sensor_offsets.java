/*
 * Converts the sensor calibration payload to and from fields: magnetometer declination, raw
 * pressure and temperature, three gyro and three accelerometer calibration floats, and three
 * 16-bit magnetometer offsets. A received packet is decoded by the packet constructor and handed
 * whole to drone.sos.setValues by MavLinkMsgHandler. pack writes the same sequence for sending.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 150 (SENSOR_OFFSETS): magnetometer offsets and other sensor calibration values (ardupilotmega).
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_sensor_offsets extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SENSOR_OFFSETS = 150;
    /**
     * The payload is 4 + 4 + 4 + 6 × 4 + 3 × 2 = 42 bytes: mag_declination at 0, raw_press at 4,
     * raw_temp at 8, the six calibration floats at 12 to 35, and mag_ofs_x at 36 through mag_ofs_z
     * at 40.
     */
    public static final int MAVLINK_MSG_LENGTH = 42;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SENSOR_OFFSETS;
    public float mag_declination;
    public int raw_press;
    public int raw_temp;
    public float gyro_cal_x;
    public float gyro_cal_y;
    public float gyro_cal_z;
    public float accel_cal_x;
    public float accel_cal_y;
    public float accel_cal_z;
    public short mag_ofs_x;
    public short mag_ofs_y;
    public short mag_ofs_z;

    public msg_sensor_offsets() {
        this.msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
    }

    public msg_sensor_offsets(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // The sender ids are fixed at 255 and 190.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SENSOR_OFFSETS;
        packet.payload.putFloat(this.mag_declination);
        packet.payload.putInt(this.raw_press);
        packet.payload.putInt(this.raw_temp);
        packet.payload.putFloat(this.gyro_cal_x);
        packet.payload.putFloat(this.gyro_cal_y);
        packet.payload.putFloat(this.gyro_cal_z);
        packet.payload.putFloat(this.accel_cal_x);
        packet.payload.putFloat(this.accel_cal_y);
        packet.payload.putFloat(this.accel_cal_z);
        packet.payload.putShort(this.mag_ofs_x);
        packet.payload.putShort(this.mag_ofs_y);
        packet.payload.putShort(this.mag_ofs_z);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Ints and floats here are all 4 bytes, so a misordered read stays aligned and fails
        // silently, giving wrong values rather than an exception.
        payload.resetIndex();
        this.mag_declination = payload.getFloat();
        this.raw_press = payload.getInt();
        this.raw_temp = payload.getInt();
        this.gyro_cal_x = payload.getFloat();
        this.gyro_cal_y = payload.getFloat();
        this.gyro_cal_z = payload.getFloat();
        this.accel_cal_x = payload.getFloat();
        this.accel_cal_y = payload.getFloat();
        this.accel_cal_z = payload.getFloat();
        this.mag_ofs_x = payload.getShort();
        this.mag_ofs_y = payload.getShort();
        this.mag_ofs_z = payload.getShort();
    }
}
