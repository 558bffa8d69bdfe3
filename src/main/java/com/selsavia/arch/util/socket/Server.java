/*
 * Listens on TCP port 4444 and serves one client at a time: it accepts a connection, reads one
 * line, logs it with the sender's address, waits 40 seconds, and then closes the connection. When
 * the line equals texts[1], the loop ends and the server socket closes, unless keepRunning was
 * true at start. In that case it increments RecoverableException.counter and keeps accepting.
 */
package com.selsavia.arch.util.socket;

import com.selsavia.arch.exception.RecoverableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server
 */
public class Server {
	public static boolean keepRunning = false;

	/**
	 * @param args
	 * @return void
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		// Read once, so changing keepRunning after main starts has no effect.
		boolean stayOpen = keepRunning;
		int port = 4444;
		ServerSocket serverSocket = new ServerSocket(port);
		Socket clientSocket = null;
		BufferedReader in = null;
		while (true) {
			log(texts[3]);
			log(texts[6] + port);
			try {
				clientSocket = serverSocket.accept();
				in = new BufferedReader(new InputStreamReader(clientSocket
						.getInputStream()));

				String address = clientSocket.getInetAddress().getHostAddress();
				// Null if the client closes without sending a line; equals below then returns
				// false, so the loop continues.
				String inputLine = in.readLine();
				log(texts[2] + address + texts[7] + inputLine + "");

				try {
					// Blocks the accept loop, so later clients wait in the backlog for up to 40
					// seconds each.
					Thread.sleep(40000);
				} catch (InterruptedException e) {
					log(texts[4] + e);
				}
				if (texts[1].equals(inputLine)) {
					if (!stayOpen) {
						// The finally block still runs, closing the client before the server
						// socket.
						break;
					}
					RecoverableException.counter++;
				}
			} catch (IOException e) {
				log(texts[0] + e.getMessage());
			} finally {
				try {
					log(texts[9]);
					// If accept fails before any connection, in is still null; the resulting
					// exception is caught below and logged.
					in.close();
					clientSocket.close();
				} catch (Throwable e) {
					log(texts[5] + e.getMessage());
				}
			}
		}
		// Reached only through the break above.
		serverSocket.close();
		log(texts[8]);
	}

	/**
	 * @param msg
	 */
	private static void log(String msg) {
		System.out.println(msg);
	}

	private static String[] texts = { decode(toChars("")), // 0
			decode(toChars("")), // 1
			decode(toChars("")), // 2
			decode(toChars("")), // 3
			decode(toChars("")), // 4
			decode(toChars("")), // 5
			decode(toChars("")), // 6
			decode(toChars("")), // 7
			decode(toChars("")), // 8
			decode(toChars(""))  // 9
	};

	/**
	 * @param s
	 * @return char[]
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Single-character strings also get an XOR with 'r' before decode.
			chars[0] ^= 'r';
		}
		return chars;
	}

	/**
	 * @param chars
	 * @return String
	 */
	private static String decode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] ^= switch (i % 5) {
			case 0 -> 73;
			case 1 -> 62;
			case 2 -> 51;
			case 3 -> 62;
			default -> 114;
			};
		}
		return new String(chars).intern();
	}
}
