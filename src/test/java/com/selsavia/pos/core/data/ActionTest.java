package com.selsavia.pos.core.data;

import junit.framework.TestCase;

/** A workflow action built from parameters stops where Action looks its parameter class up by a hidden name. */
public class ActionTest extends TestCase {

    public void testActionStopsAtHiddenClassName() {
        try {
            new Action();
            fail("Action loaded");
        } catch (NoClassDefFoundError e) {
            // Class.forName of the hidden parameter class name
        }
    }
}
