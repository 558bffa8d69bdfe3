/*
 * Runs one process-wide XML-RPC web server, with start and stop guarded by the class lock. start
 * checks that the port can be bound, sets keep-alive and encoding, registers one request handler
 * under names[0] and starts the server. stop shuts it down and clears the state so start can run
 * again.
 */
package com.selsavia.way.xmlrpc;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;

public final class WayXmlRpcServer
{
	private static boolean started = false;
	private static WebServer webServer;
	public static int counter = 0;
	/**
	 * Each entry passes a string through both toChars overloads; index 0 is the handler name,
	 * index 1 the encoding.
	 */
	private static String[] names = new String[] { toChars(toChars("")), toChars(toChars("")) };

	public static synchronized void start(int port) throws IOException
	{
		// Repeat calls while running do nothing; a port already in use makes the probing
		// ServerSocket throw IOException before any state changes.
		if (!started)
		{
			//test if port is unused
			ServerSocket serv = new ServerSocket(port);
			serv.close();

			XmlRpc.setKeepAlive(true);
			XmlRpc.setEncoding(names[1]);
			webServer = new WebServer(port);
			webServer.addHandler(names[0], new WayXmlRpcRequestHandler());
			webServer.start();
			started = true;
		}
	}

	public static synchronized boolean isStarted()
	{
		return started;
	}

	public static synchronized void stop()
	{
		if (started)
		{
			webServer.shutdown();
			// With started false again, a later start builds a fresh WebServer.
			webServer = null;
			started = false;
		}
	}

	//single-char strings get an extra xor with 6
	private static char[] toChars(String chars)
	{
		char[] buff = chars.toCharArray();

		if (buff.length == 1)
			buff[0] = (char) (buff[0] ^ 6);

		return buff;
	}

	//xors each char with a key repeating every 5 positions
	private static String toChars(final char[] buff)
	{
		for (int i = 0, l = buff.length; i < l; i++)
		{
			// For example, i=0 and i=5 both use 0x1b and i=4 uses 0x06; running the same pass
			// twice restores the input.
			buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x1b : (i % 5 == 1 ? 0x74 : (i % 5 == 2 ? 0x60 : (i % 5 == 3 ? 0x61 : 0x06)))));
		}

		// buff itself is changed in place before the interned String is built from it.
		return new String(buff).intern();
	}

}
