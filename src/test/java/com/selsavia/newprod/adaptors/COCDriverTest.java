package com.selsavia.newprod.adaptors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The socket publisher of the order driver against a receiver on this machine. */
public class COCDriverTest {

	/** Takes one message (10 header bytes, the sign being empty here, then the payload) and answers with one byte. */
	private static boolean sendTo(final int reply, byte[] payload) throws Exception {
		try (final ServerSocket server = new ServerSocket(0)) {
			final int length = 10 + payload.length;
			Thread receiver = new Thread() {
				public void run() {
					try (Socket s = server.accept()) {
						new DataInputStream(s.getInputStream()).readFully(new byte[length]);
						s.getOutputStream().write(reply);
						s.getOutputStream().flush();
					} catch (Exception e) {
						// the sender sees the closed connection
					}
				}
			};
			receiver.start();
			COCDriver driver = new COCDriver("POS0001", "queue");
			boolean sent = driver.new PublisherSocketMessaging("127.0.0.1", server.getLocalPort()).sendData(new byte[0], (byte) 2, payload);
			receiver.join(5000);
			return sent;
		}
	}

	@Test
	public void onlyAnAcknowledgedOrderCountsAsSent() throws Exception {
		byte[] order = "<Order/>".getBytes();
		assertTrue(sendTo(0x06, order));
		assertFalse(sendTo(0x15, order));
	}
}
