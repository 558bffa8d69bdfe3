/*
 * Checks CrcManager's CRC-32 over a byte range given as offset and length. getHexValue renders the
 * CRC as upper-case hexadecimal. verify compares it against a hex string in either case, or
 * against an int.
 */
package com.selsavia.arch.util.crc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CrcManagerTest {

    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void computesAndVerifiesTheCrcOfARange() {
        // CRC-32 check value of "123456789", as 8 hexadecimal characters
        assertEquals("CBF43926", CrcManager.getHexValue(CHECK, 0, CHECK.length));
        byte[] framed = "xx123456789yy".getBytes(StandardCharsets.US_ASCII);
        // Offset 2 and length 9 skip the "xx" before and the "yy" after, so the framed bytes give
        // the same value.
        assertEquals("CBF43926", CrcManager.getHexValue(framed, 2, 9));
        assertTrue(CrcManager.verify("cbf43926", framed, 2, 9));
        assertTrue(CrcManager.verify(0xCBF43926, CHECK, 0, CHECK.length));
        // leading zeros are kept: the field is always 8 characters wide
        assertEquals(8, CrcManager.getHexValue(new byte[0], 0, 0).length());
    }

    @Test
    public void rejectsAChangedByteOrABadCrcText() {
        byte[] changed = CHECK.clone();
        // Flipping the lowest bit of the fifth byte turns '5' into '4', which changes the CRC.
        changed[4] ^= 1;
        assertFalse(CrcManager.verify("CBF43926", changed, 0, changed.length));
        // A character that is not a hex digit makes verify return false rather than throw.
        assertFalse(CrcManager.verify("CBF4392G", CHECK, 0, CHECK.length));
        // Leaving out the last byte changes the range, so the stored value no longer matches.
        assertFalse(CrcManager.verify(0xCBF43926, CHECK, 0, CHECK.length - 1));
    }
}
