/*
 * Checks NumberParser's parseInt and parseLong on ASCII byte arrays, either whole or as a field
 * given by offset, length and radix. It covers the extremes of each type and the inputs that must
 * be refused with NumberFormatException.
 */
package com.selsavia.arch.util.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Reads the numeric fields of a log entry in place, e.g. its 8-character CRC, as AbstractTELOGEntry does. */
public class NumberParserTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void readsAFieldInsideARecord() {
        byte[] record = bytes("20261217CBF43926-42");
        // Offset 8, length 8 and radix 16 pick "CBF43926" out of the record. As a long the value
        // is positive; cast to int it has the same bits as the int literal 0xCBF43926.
        assertEquals(0xCBF43926L, NumberParser.parseLong(record, 8, 8, 16));
        assertEquals(0xCBF43926, (int) NumberParser.parseLong(record, 8, 8, 16));
        assertEquals(20261217, NumberParser.parseInt(record, 0, 8, 10));
        // Offset 16 and length 3 cover "-42", so a leading minus is read inside a field too.
        assertEquals(-42, NumberParser.parseInt(record, 16, 3, 10));
        // Long.MIN_VALUE has no positive counterpart, so the parser must reach it without
        // overflowing on the way.
        assertEquals(Long.MIN_VALUE, NumberParser.parseLong(bytes("-9223372036854775808")));
        assertEquals(Integer.MAX_VALUE, NumberParser.parseInt(bytes("2147483647")));
    }

    @Test
    public void rejectsWhatIsNoNumberOfTheRadix() {
        assertRejected(bytes("12 4"), 10);
        assertRejected(bytes("-"), 10);
        assertRejected(bytes(""), 10);
        assertRejected(bytes("2147483648"), 10);       // int overflow
        assertRejected(bytes("G"), 16);
        // Radix 37 is beyond the 36 digits 0-9 and a-z, so even "1" is refused.
        assertRejected(bytes("1"), 37);
    }

    private static void assertRejected(byte[] field, int radix) {
        try {
            NumberParser.parseInt(field, radix);
            fail("parsed " + new String(field, StandardCharsets.US_ASCII));
        } catch (NumberFormatException expected) {
        }
    }
}
