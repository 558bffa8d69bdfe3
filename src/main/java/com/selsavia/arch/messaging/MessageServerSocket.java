/*
 * Accepts TCP connections on one address and port in its own thread and passes each accepted
 * socket to a work queue built with MAXTHREADPOOL (64). startServer binds the listening socket,
 * sets running and starts the thread; run then loops on accept until running is cleared.
 * stopServer clears running, closes the socket to unblock accept, then stops the queue. Accept and
 * queue failures are logged with a running count, and the loop keeps going.
 */
package com.selsavia.arch.messaging;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MessageServerSocket extends Thread {

	private static final Log LOG;
	private InetAddress bindAddress;
	private int port;
	/**
	 * Volatile so the accepting thread sees the false written by stopServer without locking.
	 */
	private volatile boolean running;
	private ServerSocket serverSocket;
	private static final int MAXTHREADPOOL = 64;
	private final WorkQueue queue;
	private static String[] strings;

	static Class messageServerSocketClass;

	public MessageServerSocket(final InetAddress bindAddress, final int port) {
		this.running = false;
		this.port = 0;
		this.bindAddress = bindAddress;
		this.port = port;
		setName(strings[10]);
		queue = new WorkQueue(MAXTHREADPOOL);
	}

	public void run() {
		// Counts logged failures for the thread's lifetime; it is incremented before logging, so
		// the first failure reports 1.
		int e = 0;
		while (running){
			Socket s = null;
			try {
				s = serverSocket.accept();
				queue.bindSocket(s);
		        Thread.yield();
			} catch (ThreadPoolException t) {
				LOG.fatal(new StringBuffer().append(strings[6]).append(++e).append(
						strings[7]).toString(), t);
			} catch (IOException e1) {
				// Closing the socket in stopServer makes a blocked accept throw, so the exception
				// is only logged while the server is still meant to run.
				if (running) {
					LOG.fatal(new StringBuffer().append(strings[5]).append(++e).append(strings[7]).toString(), e1);
				}
			}
		}
	}

	/**
	 * The socket is bound before running is set and the thread started, so a bind failure throws
	 * MsgException carrying host and port and no thread starts.
	 */
	protected synchronized void startServer() throws MsgException {
		try {
			ServerSocket socket = new ServerSocket();
			// Must be set before bind; lets a restart rebind a port held by recently closed
			// connections, and backlog 0 uses the platform default.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(bindAddress, port), 0);
			serverSocket = socket;
			LOG.info(new StringBuffer().append(strings[4]).append(
					serverSocket.getInetAddress().getHostAddress()).append("").append(serverSocket.getLocalPort()).toString());
			running = true;
			super.start();
		} catch (IOException e) {
			LOG.fatal(new StringBuffer().append(strings[2]).append(
					bindAddress.getHostAddress()).append(strings[0]).append(port).toString(), e);
			throw new MsgException(strings[1], e,
					new String[] { bindAddress.getHostAddress(), new StringBuffer().append(port).append("").toString() });
		} catch (RuntimeException r) {
			LOG.fatal(strings[3], r);
			throw r;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public int getPort() {
		// Before startServer there is no socket, so 0 is returned; after binding to port 0 this
		// reports the port the system picked.
		if (serverSocket == null) {
			return 0;
		} else {
			return serverSocket.getLocalPort();
		}
	}

	public static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
				s = null;
			}
		} catch (Throwable t) {
			LOG.error(strings[11], t);
		}
	}

	public void stopServer() {
		if (running) {
			running = false;
			try {
				// running is cleared first so the exception this close causes in run is not logged
				// as a failure.
				serverSocket.close();
			} catch (IOException e) {
				// Logged only if the socket did not end up closed despite the exception.
				if (!serverSocket.isClosed()) {
					LOG.fatal(new StringBuffer().append(strings[9]).append(
							getPort()).append(strings[8]).toString(), e);
				}
			}
			queue.stop();
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	private static char[] toXorChars(final String s) {
		char[] cArr = s.toCharArray();
		// Only a one-character string gets this extra mask, applied before decodeXor.
		if (cArr.length == 1) {
			cArr[0] = (char)(cArr[0] ^ 106);
		}
		
		return cArr;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key
	private static String decodeXor(final char[] cArr) {
		for (int i = 0, l = cArr.length; l > i; i++) {
			cArr[i] = (char) (cArr[i] ^ ((i % 5) == 0 ? 20 : ((i % 5) == 1 ? 'E' : ((i % 5) == 2 ? 5 : ((i % 5) == 3 ? 53 : 106)))));
		}
		return new String(cArr).intern();
	}
			
	static {
			strings = new String[] {
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars("")),
				decodeXor(toXorChars(""))
		};
		
		// The logger is named after a class resolved by name once and cached in
		// messageServerSocketClass.
		LOG = LogFactory.getLog(messageServerSocketClass == null ? (messageServerSocketClass = classForName(decodeXor(toXorChars("")))) : messageServerSocketClass);
	}
}
