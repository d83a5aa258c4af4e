package com.IxbeNex.Messages;

import java.io.Serializable;

/**
 * A decoded MAVLink message. Subclasses hold the fields, write them into a packet with pack() and
 * read them back from a payload with unpack().
 */
public abstract class MAVLinkMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public int sysid;
    public int compid;
    public int msgid;

    /**
     * Implementations set len, msgid and the payload bytes, in the same field order unpack reads
     * them.
     */
    public abstract MAVLinkPacket pack();

    public abstract void unpack(MAVLinkPayload payload);

    /**
     * Writes a name of at most 16 characters into a char[16] field; unused bytes are zero.
     */
    protected static void setName(byte[] field, String name) {
        // A null name throws. Names longer than the field are cut, and each char keeps only its
        // low 8 bits.
        int len = Math.min(name.length(), field.length);
        for (int i = 0; i < field.length; i++) {
            field[i] = i < len ? (byte) name.charAt(i) : 0;
        }
    }

    /**
     * Reads a char[16] field up to its first zero byte (a 16-character name has none).
     */
    protected static String getName(byte[] field) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < field.length && field[i] != 0; i++) {
            result.append((char) field[i]);
        }
        return result.toString();
    }
}
