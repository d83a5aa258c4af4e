/*
 * Maps the system status payload to fields: three 32-bit sensor bitmasks, nine 16-bit readings and
 * counters, and a one-byte battery_remaining, in that wire sequence. MavLinkMsgHandler converts
 * voltage_battery to volts for drone.battery and passes the whole instance to
 * drone.fishInfo.setFishInfo. pack writes the same sequence with the fixed sender ids 255 and 190.
 * The packet constructor keeps the sender's ids and decodes through unpack.
 */
package com.IxbeNex.Messages.ardupilotmega;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.MAVLinkPayload;

/**
 * MAVLink 1.0 message 1 (SYS_STATUS): sensors, load, battery and link/error counters (the boat puts its sonar readings in the counters, see FishInfo).
 * Fields are declared and sent in wire order (largest type first).
 */
public class msg_sys_status extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SYS_STATUS = 1;
    /**
     * The payload is 3 × 4 + 9 × 2 + 1 = 31 bytes: the bitmasks at 0 to 11, load at 12 through
     * errors_count4 at 28, and battery_remaining at 30.
     */
    public static final int MAVLINK_MSG_LENGTH = 31;
    private static final long serialVersionUID = MAVLINK_MSG_ID_SYS_STATUS;
    public int onboard_control_sensors_present;
    public int onboard_control_sensors_enabled;
    public int onboard_control_sensors_health;
    public short load;
    /**
     * The wire value is unsigned 16-bit, so 40000 arrives here as -25536; that is why the handler
     * masks with 0xFFFF before dividing by 1000.
     */
    public short voltage_battery;
    public short current_battery;
    public short drop_rate_comm;
    public short errors_comm;
    /**
     * The errors_count shorts read back negative above 32767 unless masked with 0xFFFF.
     */
    public short errors_count1;
    public short errors_count2;
    public short errors_count3;
    public short errors_count4;
    public byte battery_remaining;

    public msg_sys_status() {
        this.msgid = MAVLINK_MSG_ID_SYS_STATUS;
    }

    public msg_sys_status(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_SYS_STATUS;
        packet.payload.putInt(this.onboard_control_sensors_present);
        packet.payload.putInt(this.onboard_control_sensors_enabled);
        packet.payload.putInt(this.onboard_control_sensors_health);
        packet.payload.putShort(this.load);
        packet.payload.putShort(this.voltage_battery);
        packet.payload.putShort(this.current_battery);
        packet.payload.putShort(this.drop_rate_comm);
        packet.payload.putShort(this.errors_comm);
        packet.payload.putShort(this.errors_count1);
        packet.payload.putShort(this.errors_count2);
        packet.payload.putShort(this.errors_count3);
        packet.payload.putShort(this.errors_count4);
        packet.payload.putByte(this.battery_remaining);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reads must follow the order pack writes in. The nine shorts are all the same size, so a
        // swapped line moves a value into the wrong field, such as one of the errors_count fields,
        // without any error.
        payload.resetIndex();
        this.onboard_control_sensors_present = payload.getInt();
        this.onboard_control_sensors_enabled = payload.getInt();
        this.onboard_control_sensors_health = payload.getInt();
        this.load = payload.getShort();
        this.voltage_battery = payload.getShort();
        this.current_battery = payload.getShort();
        this.drop_rate_comm = payload.getShort();
        this.errors_comm = payload.getShort();
        this.errors_count1 = payload.getShort();
        this.errors_count2 = payload.getShort();
        this.errors_count3 = payload.getShort();
        this.errors_count4 = payload.getShort();
        this.battery_remaining = payload.getByte();
    }
}
