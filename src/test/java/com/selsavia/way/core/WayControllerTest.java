package com.selsavia.way.core;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.util.factory.ObjectFactory;

/**
 * The Loader creates a service by the class name of its Service entry (ObjectFactory.createInstance,
 * then getInstance). For the WAY both stop where AbstractService, its base, looks its logger class up
 * by a hidden name in its static initializer; the workflow commands that reach the controller stop there too.
 */
public class WayControllerTest {

    private static final String CONTROLLER = "com.selsavia.way.core.WayController";
    private static final String BASE = "com.selsavia.arch.loader.AbstractService";

    private static String trail(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    private static LinkageError stop(Runnable job) {
        try {
            job.run();
        } catch (LinkageError e) {
            return e;
        }
        fail("the job went past the static initializer");
        return null;
    }

    @Test
    public void createdByNameStopsInTheServiceBaseStaticInitializer() {
        // loadService: createInstance, then getInstance on failure
        Throwable first = null;
        try {
            ObjectFactory.createInstance(CONTROLLER);
        } catch (Throwable t) {
            first = t; // ObjectFactory's own error, whose message lookup stops in I18nMessage.<clinit>
        }
        assertNotNull(first);
        LinkageError e = stop(new Runnable() { public void run() { ObjectFactory.getInstance(CONTROLLER); } });
        assertTrue(trail(e), trail(e).contains(CONTROLLER));
        assertTrue(trail(e), trail(e).contains(BASE));
        stop(new Runnable() { public void run() { forName(BASE); } });

        // workflow commands that ask the controller for its update server
        String[] commands = { "BORestartAfterUpdate", "BOUpdateSecurityDataInPOS" };
        for (int i = 0; i < commands.length; i++) {
            final IBusinessObject bo = (IBusinessObject) ObjectFactory.createInstance(
                    "com.selsavia.way.workflowcmd." + commands[i]);
            assertTrue(bo.open());
            e = stop(new Runnable() { public void run() {
                try { bo.execute(new String[] { "" }); } catch (Exception x) { fail(x.toString()); }
            } });
            assertTrue(trail(e), trail(e).contains(CONTROLLER) || trail(e).contains(BASE));
        }
    }

    private static void forName(String name) {
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            fail(name);
        }
    }
}
