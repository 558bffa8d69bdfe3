package com.selsavia.arch.config.wrappers;

import junit.framework.TestCase;

/** A class whose static initializer runs its string decoders on "" loads. */
public class HiddenStringsTest extends TestCase {

    public void testDecodersLetEmptyLiteralsPass() throws Exception {
        Class.forName("com.selsavia.arch.config.wrappers.Route");
        assertEquals(2, new Route().retrieveTagAttributes().length);
    }
}
