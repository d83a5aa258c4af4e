package com.IxbeNex.Messages;

/**
 * X.25 (CRC-16/MCRF4XX) checksum of MAVLink 1.0 and the CRC_EXTRA seed byte of each known message.
 */
public class CRC {
    /**
     * Indexed by message id, 0 to 255. Ids not set below stay 0.
     */
    private static final int[] CRC_EXTRA = new int[256];

    static {
        CRC_EXTRA[0] = 50;    // HEARTBEAT
        CRC_EXTRA[1] = 124;   // SYS_STATUS
        CRC_EXTRA[11] = 89;   // SET_MODE
        CRC_EXTRA[20] = 214;  // PARAM_REQUEST_READ
        CRC_EXTRA[22] = 220;  // PARAM_VALUE
        CRC_EXTRA[23] = 168;  // PARAM_SET
        CRC_EXTRA[24] = 24;   // GPS_RAW_INT
        CRC_EXTRA[27] = 144;  // RAW_IMU
        CRC_EXTRA[30] = 39;   // ATTITUDE
        CRC_EXTRA[35] = 244;  // RC_CHANNELS_RAW
        CRC_EXTRA[39] = 254;  // MISSION_ITEM
        CRC_EXTRA[40] = 230;  // MISSION_REQUEST
        CRC_EXTRA[43] = 132;  // MISSION_REQUEST_LIST
        CRC_EXTRA[44] = 221;  // MISSION_COUNT
        CRC_EXTRA[66] = 148;  // REQUEST_DATA_STREAM
        CRC_EXTRA[70] = 124;  // RC_CHANNELS_OVERRIDE
        CRC_EXTRA[74] = 20;   // VFR_HUD
        CRC_EXTRA[76] = 152;  // COMMAND_LONG
        CRC_EXTRA[77] = 143;  // COMMAND_ACK
        CRC_EXTRA[150] = 134; // SENSOR_OFFSETS
        CRC_EXTRA[166] = 21;  // RADIO
        // The boat's own messages have no published definition; these seeds are computed by the
        // MAVLink rule from the names and fields in msg_sample_point_t ("SAMPLE_POINTS") and
        // msg_water_quality_params ("WATER_QUALITY").
        CRC_EXTRA[179] = 189; // SAMPLE_POINTS
        CRC_EXTRA[180] = 143; // WATER_QUALITY
    }

    /** Unknown messages get 0, so their frames fail the check. */
    public static int crcExtra(int msgid) {
        // Masking keeps the index in range for any int id.
        return CRC_EXTRA[msgid & 0xFF];
    }

    /**
     * One X.25 step that folds the low 8 bits of data into a 16-bit crc. Sign-extended byte values
     * therefore give the same result. A checksum starts from 0xFFFF.
     */
    public static int accumulate(int data, int crc) {
        int tmp = (data ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        // The result is kept to 16 bits so the next step's crc >> 8 shifts in no stray high bits.
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }
}
