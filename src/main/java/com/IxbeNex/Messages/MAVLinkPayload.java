package com.IxbeNex.Messages;

/**
 * Payload bytes of one packet. put* methods append little-endian values, get* methods read them
 * from the read index, which resetIndex moves back to the first byte.
 */
public class MAVLinkPayload {
    public static final int MAX_PAYLOAD_SIZE = 255;
    /**
     * 255 bytes covers the largest length a one-byte len field can hold.
     */
    final byte[] data = new byte[MAX_PAYLOAD_SIZE];
    private int size;
    private int index;

    public int size() {
        return size;
    }

    public void resetIndex() {
        index = 0;
    }

    public void putByte(byte b) {
        // Writing more than 255 bytes throws ArrayIndexOutOfBoundsException.
        data[size++] = b;
    }

    public void putShort(short s) {
        putByte((byte) s);
        putByte((byte) (s >> 8));
    }

    public void putInt(int i) {
        putShort((short) i);
        putShort((short) (i >> 16));
    }

    public void putLong(long l) {
        putInt((int) l);
        putInt((int) (l >> 32));
    }

    public void putFloat(float f) {
        putInt(Float.floatToIntBits(f));
    }

    public byte getByte() {
        return data[index++];
    }

    public short getShort() {
        // Java evaluates the left operand first, so the low byte is read first. The & 0xFF stops
        // its sign from filling the high byte.
        return (short) ((getByte() & 0xFF) | (getByte() << 8));
    }

    public int getInt() {
        return (getShort() & 0xFFFF) | (getShort() << 16);
    }

    public long getLong() {
        // The & 0xFFFFFFFFL keeps the low half unsigned; without it, a negative low word would set
        // all the high bits.
        return (getInt() & 0xFFFFFFFFL) | ((long) getInt() << 32);
    }

    public float getFloat() {
        return Float.intBitsToFloat(getInt());
    }
}
