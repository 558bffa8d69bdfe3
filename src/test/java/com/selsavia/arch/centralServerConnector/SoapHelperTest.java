package com.selsavia.arch.centralServerConnector;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

/**
 * A SOAP request to the central server (here a free localhost port): the requesting thread stops setting the
 * hidden HTTP method, before any connection, and the caller gets a SoapException with that cause.
 */
public class SoapHelperTest {

	@Test
	public void requestStopsAtTheHiddenHttpMethod() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		try {
			SoapHelper.doSoapRequest(new URL("http://localhost:" + port + "/"), "list", new String[] {"a<b"}, 5000);
			fail();
		} catch (SoapException expected) {
			assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof ProtocolException);
		}
	}
}
