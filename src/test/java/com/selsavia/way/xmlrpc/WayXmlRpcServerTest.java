package com.selsavia.way.xmlrpc;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.junit.After;
import org.junit.Test;

/**
 * The WAY's XML-RPC server on a free port of this machine, called by the xmlrpc 2.0.1 client.
 * The handler is registered under a hidden name (""), so a call reaches it only as ".name", and the
 * handler compares the whole method name with its hidden request names: an echo and a job submission
 * both get the "unsupported request name" status, whose code and text share one hidden key.
 */
public class WayXmlRpcServerTest {

    @After
    public void stop() {
        WayXmlRpcServer.stop();
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static Vector params(int n) {
        Vector v = new Vector();
        for (int i = 0; i < n; i++) v.add("p" + i);
        return v;
    }

    @Test(timeout = 20000)
    public void echoAndSubmissionAnswerUnsupported() throws Exception {
        int port = freePort();
        WayXmlRpcServer.start(port);
        XmlRpcClient client = new XmlRpcClient("http://localhost:" + port + "/");

        Hashtable unsupported = new Hashtable();
        unsupported.put("", "");
        assertEquals(unsupported, client.execute(".echo", params(1)));   // echo: one parameter
        assertEquals(unsupported, client.execute(".submit", params(4))); // data submission: four parameters

        try {
            client.execute("echo", params(1)); // no handler prefix: no handler found
            fail("answered without a handler");
        } catch (XmlRpcException expected) {
        }
    }

    @Test(timeout = 20000)
    public void startsOnceAndRefusesABusyPort() throws Exception {
        ServerSocket busy = new ServerSocket(0);
        try {
            WayXmlRpcServer.start(busy.getLocalPort());
            fail("started on a busy port");
        } catch (IOException expected) {
            assertFalse(WayXmlRpcServer.isStarted());
        } finally {
            busy.close();
        }
        int port = freePort();
        WayXmlRpcServer.start(port);
        WayXmlRpcServer.start(port); // second start does nothing
        assertTrue(WayXmlRpcServer.isStarted());
        WayXmlRpcServer.stop();
        assertFalse(WayXmlRpcServer.isStarted());
    }
}
