package com.selsavia.arch.config.wrappers;

import java.util.BitSet;

import junit.framework.TestCase;

/** The tender flags of the configuration reach a sale as one int, a bit per flag. */
public class TenderTypeTest extends TestCase {

    public void testExtractFlagsSetsTheBitOfEachFlag() {
        BitSet bits = new BitSet();
        bits.set(0);
        bits.set(2);
        TenderFlags flags = new TenderFlags();
        flags.setTenderFlag(bits);
        TenderType tender = new TenderType();
        tender.setTenderFlags(flags);
        assertEquals(5, tender.extractFlags());
    }
}
