package com.selsavia.arch.util.crc;

import java.util.zip.CRC32;

/**
 * CRC-32 of a byte range, carried as 8 hexadecimal characters at the end of
 * messages, multicast packets, log entries and POS unique ids.
 */
public final class CrcManager {

    private CrcManager() {
    }

    private static int getValue(byte[] buffer, int offset, int length) {
        final CRC32 crc = new CRC32();
        crc.update(buffer, offset, length);
        return (int) crc.getValue();
    }

    /** The CRC-32 of buffer[offset .. offset+length) as 8 upper-case hexadecimal characters. */
    public static String getHexValue(byte[] buffer, int offset, int length) {
        return String.format("%08X", getValue(buffer, offset, length));
    }

    /** True when crc (hexadecimal, as getHexValue gives it) is the CRC-32 of the range. */
    public static boolean verify(String crc, byte[] buffer, int offset, int length) {
        try {
            return verify((int) Long.parseLong(crc.trim(), 16), buffer, offset, length);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** True when crc is the CRC-32 of the range. */
    public static boolean verify(int crc, byte[] buffer, int offset, int length) {
        return crc == getValue(buffer, offset, length);
    }
}
