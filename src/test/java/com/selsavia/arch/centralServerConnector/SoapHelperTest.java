package com.selsavia.arch.centralServerConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A SOAP request to the central server (here a free localhost port): the requesting thread stops setting the
 * hidden HTTP method, before any connection, and the caller gets a SoapException with that cause. The
 * central server's file list is filtered by type.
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

	/** A listed file without a type field (name|effective date|created date) is left out of a filtered list. */
	@Test
	public void filesWithoutTypeAreLeftOutOfTheImageFiles() {
		ArrayList files = new ArrayList(Arrays.asList(new String[] {"a.xml|20240101|20240102", "b.png|20240101|20240102|IMG"}));
		assertEquals(Arrays.asList(new String[] {"b.png"}), new RFMCommunication().getImageFiles(files));
	}
}
