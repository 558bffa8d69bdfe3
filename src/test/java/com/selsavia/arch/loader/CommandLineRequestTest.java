package com.selsavia.arch.loader;

import com.selsavia.arch.datatypes.ICommandLineRequest;

import junit.framework.TestCase;

/** The options a program starts with, each glued to its value. */
public class CommandLineRequestTest extends TestCase {

    public void testReadsOptionsGluedToTheirValues() {
        ICommandLineRequest request = new CommandLineRequest(new String[] {
                "-storedbpath/opt/store/", "-disableSerializationtrue", "-localfile" });
        assertTrue(request.isValid());
        assertEquals("/opt/store/", request.getCommand(ICommandLineRequest.CMD_STORE_DB_PATH));
        assertEquals("true", request.getCommand(ICommandLineRequest.CMD_DISABLE_SERIALIZATION));
        assertEquals("", request.getCommand(ICommandLineRequest.CMD_LOCAL_FILE_DB));
        assertNull(request.getCommand(ICommandLineRequest.CMD_ACCOUNTING_AUDITOR));
    }

    public void testHelpOrAPlainWordIsNoValidRequest() {
        assertFalse(new CommandLineRequest(new String[] { "-help" }).isValid());
        assertFalse(new CommandLineRequest(new String[] { "store" }).isValid());
        assertTrue(new CommandLineRequest(null).isValid());
    }

    /** The Loader reads these options in main, but stops before: its class init looks its logger's class up by a hidden name. */
    public void testLoaderStopsInItsClassInit() {
        try {
            Loader.main(new String[] { "-storedbpath/opt/store/" });
            fail("the Loader started");
        } catch (LinkageError expected) {
        }
    }
}
