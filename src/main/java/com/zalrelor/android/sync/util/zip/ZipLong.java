package com.zalrelor.android.sync.util.zip;

/**
 * Holds an unsigned 32-bit value in a long and converts it to and from four little-endian bytes.
 * Two instances are equal when their values are equal.
 */
public final class ZipLong implements Cloneable {
    private long value;

    /**
     * Create instance from a number.
     *
     * @param value the long to store as a ZipLong
     */
    public ZipLong(long value) {
        this.value = value;
    }

    /**
     * Create instance from bytes.
     *
     * @param buffer the byte array to store as a ZipLong
     */
    public ZipLong(byte[] buffer) {
        this(buffer, 0);
    }

    /**
     * Create instance from the four bytes starting at offset.
     *
     * @param buffer the byte array to store as a ZipLong
     * @param offset the offset to start
     */
    public ZipLong(byte[] buffer, int offset) {
        value = ZipLong.getValue(buffer, offset);
    }

    /**
     * Get value as four bytes in little endian byte order.
     *
     * @return value as four bytes in little endian byte order
     */
    public byte[] getBytes() {
        return ZipLong.getBytes(value);
    }

    /**
     * Get value as Java long.
     *
     * @return value as a Java long
     */
    public long getValue() {
        return value;
    }

    /**
     * Get value as four bytes in little endian byte order.
     *
     * @param value the value to convert
     *
     * @return value as four bytes in little endian order
     */
    public static byte[] getBytes(long value) {
        // Only the low 32 bits are written; higher bits are dropped. For example, 0x12345678
        // becomes {0x78, 0x56, 0x34, 0x12}.
        byte[] result = new byte[4];
        result[0] = (byte) ((value & 0xFF));
        result[1] = (byte) ((value & 0xFF00) >> 8);
        result[2] = (byte) ((value & 0xFF0000) >> 16);
        result[3] = (byte) ((value & 0xFF000000l) >> 24);
        return result;
    }

    /**
     * Helper method to get the value as a java long from four bytes
     * starting at given array offset
     *
     * @param bytes the array to convert
     * @param offset the offset to start
     *
     * @return the correspondanding java long value
     */
    public static long getValue(byte[] bytes, int offset) {
        // The shift sign-extends a byte of 0x80 or more into a negative int. The long mask keeps
        // only bits 24 to 31, so the result stays in 0..0xFFFFFFFF; {0,0,0,0x80} gives 2147483648.
        // The array needs four bytes from offset, or indexing throws.
        long value = (bytes[offset + 3] << 24) & 0xFF000000l;
        value += (bytes[offset + 2] << 16) & 0xFF0000;
        value += (bytes[offset + 1] << 8) & 0xFF00;
        value += (bytes[offset] & 0xFF);
        return value;
    }

    /**
     * Helper method to get the value as a java long from four bytes
     * starting at array offset 0
     *
     * @param bytes the array to convert
     *
     * @return the correspondanding java long value
     */
    public static long getValue(byte[] bytes) {
        return getValue(bytes, 0);
    }

    /**
     * Override to make two instances with same value equal.
     *
     * @param o an object to compare
     * @return true if the objects are equal
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ZipLong)) {
            return false;
        }
        return value == ((ZipLong) o).getValue();
    }

    /**
     * Override to make two instances with same value equal.
     *
     * @return the value stored in the ZipLong
     */
    public int hashCode() {
        // Casting to int is consistent with equals, because equal values give equal hashes.
        return (int) value;
    }

}
