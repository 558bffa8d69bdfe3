package com.selsavia.way.action;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * WayAction registers the WAY's CommManager handlers in its constructor; the class stops before that,
 * in its static initializer, which looks a class up by a hidden name. No handler is registered.
 */
public class WayActionTest {

    @Test
    public void handlersStopInTheStaticInitializer() throws Exception {
        try {
            Class.forName("com.selsavia.way.action.WayAction");
            fail("WayAction loaded");
        } catch (LinkageError e) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            assertTrue(w.toString(), w.toString().contains("com.selsavia.way.action.WayAction"));
        }
    }
}
