/*
 * Runs a multicast send and receive loop that checks whether UDP traffic keeps flowing. main calls
 * start, which opens one sender and one receiver socket on the same port and starts a Sender and a
 * Receiver thread that share the static sockets and group. Every second the Sender multicasts a
 * padded counter, and the Receiver logs each packet it gets. Each received packet clears
 * _lastTimeUDPSR. If the Sender sees more than 5000 ms pass without that happening, it calls close
 * and then start to rebuild both sockets and threads. Every event goes to the console and to
 * /udp-log.txt through log.
 */
package com.selsavia.arch.messaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * This class is used to test UDP behaviour
 */
public class UDPTester
{
	public static final String LOCAL_HOST_IP = "127.0.0.1";

	public static final String multicastIP   = "231.0.0.66";
	
	public static final int multicastPort    = 666;
	    
	private static MulticastSocket  _multicastSocketReceiver = null;
	
	private static MulticastSocket  _multicastSocketSender = null;
	
	/**
	 * Used as the padded payload width, both socket buffer sizes and the receive buffer length, so
	 * payloads and reads stay at 10 bytes.
	 */
	private static int  _packageLenght = 10;
	
	private static InetAddress      _multicastGroup  = null;
	
	private static NetworkInterface _networkInterface  = null;
	
	private static Sender sender   = null;
	
	private static Receiver receiver = null;
	
	/**
	 * Null means a packet arrived since the Sender last stamped it. It is volatile because both
	 * threads read and write it.
	 */
	private static volatile Date _lastTimeUDPSR = null;
	
	private static boolean _onlyForeign = false;

	public static void main(String[] args) {
		// Passing any argument at all makes the Receiver ignore packets sent from the chosen
		// interface's own addresses.
		_onlyForeign = args.length > 0;
		
		log("### - Starting....");
		
		start(multicastIP, multicastPort);
	}

	/**
	 * Left-pads with spaces to _packageLenght characters, so 42 becomes eight spaces then "42". A
	 * value with 10 or more characters, such as -2147483648 (11), gets no padding and stays
	 * longer.
	 */
	static String format(int value) {
		String formatted = Integer.toString(value);

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < _packageLenght - formatted.length(); i++) {
			sb.append(' ');
		}

		sb.append(formatted);

		return sb.toString();
	}
	
	/**
	 * Closing the sockets makes a blocked receive throw, so each thread's loop sees _running false
	 * and ends.
	 */
	public static void close() {
      log("### - Restarting UDP sockets...");
      
      receiver.stopMe();
      sender.stopMe();
	}

	public static void start(String multicastIPAddress, int multicastPort) {
		try {
			log("### - Starting UDP sockets...");
			
			_multicastSocketSender = new MulticastSocket(multicastPort);
			
			_multicastSocketReceiver = new MulticastSocket(multicastPort);
			
			// Each call rescans all interfaces, and both sockets end up on whichever interface the
			// scan picks.
			_multicastSocketSender.setNetworkInterface(getNetworkInterface());
			_multicastSocketReceiver.setNetworkInterface(getNetworkInterface());
			
			_multicastSocketSender.setSendBufferSize(_packageLenght);
			_multicastSocketReceiver.setReceiveBufferSize(_packageLenght);

			_multicastGroup = InetAddress.getByName(multicastIPAddress);

			// The argument means "disable", so false leaves loopback on, and the Receiver can hear
			// this host's own packets, which _onlyForeign filters out.
			_multicastSocketSender.setLoopbackMode(false);
			_multicastSocketReceiver.joinGroup(_multicastGroup);

			(sender = new Sender()).start();
			(receiver = new Receiver()).start();
		} catch (Throwable ex) {
			ex.printStackTrace(System.out);

			log("Couldn't create the multicast socket: " + ex.getMessage());
		}
	}
	
	public static void log(String msg) {
		// getIP rescans the interfaces on every log line.
		msg = formatDate("HH:mm:ss", new Date()) + " - " + "ip ["+ getIP() +"] - " + msg;
		
		System.out.println(msg);
		
		append("/udp-log.txt", msg);
	}

	/**
	 * Opens the file in append mode on each call and closes it in finally. Write errors are only
	 * printed.
	 */
	public final static void append(String fileName, String data) {
		FileOutputStream fw = null;
		try {
			File file = new File(fileName);

			fw = new FileOutputStream(file, true);

			fw.write(data.getBytes());
			fw.write(System.getProperty("line.separator").getBytes());
			fw.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
	
	public static synchronized NetworkInterface getNetworkInterface() {
			StringBuffer msg = null;
			_networkInterface = null;

			NetworkInterface curNI = null;
			Enumeration networkInterfaces = null;
			Enumeration addresses = null;
			InetAddress curAddress = null;

			String displayName = null;
			
			String networkIP = "";

			try {
				networkInterfaces = NetworkInterface.getNetworkInterfaces();

				while (networkInterfaces.hasMoreElements() && _networkInterface == null) {
					//get reference to the next interface
					NetworkInterface tempNI = (NetworkInterface)(networkInterfaces.nextElement());

					//get all addresses associated with the object
					addresses = tempNI.getInetAddresses();

					while (addresses.hasMoreElements() && _networkInterface == null) {
						//get the object's address
						curAddress = (InetAddress)addresses.nextElement();

						if (curAddress.getHostAddress().startsWith(networkIP) && !curAddress.getHostAddress().equals(LOCAL_HOST_IP)) {
							_networkInterface = tempNI;
							curNI = _networkInterface;
						}
					}
				}
			}
			catch (SocketException ex) {
				throw new RuntimeException("MESSAGING_INVALID_NETWORK_ADAPTOR_IP");
			}

			// If no address qualified, it falls back to the interface that owns the local host
			// address.
			if (curNI == null) {
				try {
					curAddress = InetAddress.getLocalHost();
					_networkInterface = NetworkInterface.getByInetAddress(curAddress);
					curNI = _networkInterface;
				}
				catch (IOException e) {
					throw new RuntimeException("MESSAGING_INVALID_NETWORK_ADAPTOR_IP");
				}
			}

			if (curNI == null) {
				throw new RuntimeException("MESSAGING_INVALID_NETWORK_ADAPTOR_IP");
			}

			displayName = curNI.getDisplayName();
			msg = new StringBuffer("Using ethernet adaptor ['" + curNI.getName());

			if (displayName != null) {
				msg.append(" (" + displayName + ")");
			}

			msg.append("'] at IP ['" + curAddress.getHostAddress() + "']");

			return curNI;
	}
	
	static String getIP() {
		String finalIP = "";
		try {
			for (Enumeration e = getNetworkInterface().getInetAddresses(); e.hasMoreElements();) {
				Object obj = e.nextElement();
				finalIP += obj;
			}
		} catch ( Throwable t ) {
			t.printStackTrace(System.out);
		}
		
		return finalIP.length() > 0 ? finalIP.substring(1) : finalIP;
	}

	static class Receiver extends Thread
	{
		private volatile boolean _running = false;
		
		public void run() {
			// The buffer and packet are reused, and new String(data) decodes all 10 bytes whatever
			// the received length.
			byte[] data  = new byte[_packageLenght];
			DatagramPacket paquet = new DatagramPacket(data, data.length);
			
			int counter = 1;
			
			boolean making = true; 

			_running = true;
			
			while (_running) {
				try {
					_multicastSocketReceiver.receive(paquet);
					// Clearing the stamp tells the Sender's watchdog that traffic is still
					// arriving.
					_lastTimeUDPSR = null;
					data = paquet.getData();

					making = false;

					// This comparison checks the sender against every address of the chosen
					// interface, so packets from any of them count as its own.
					if (_onlyForeign && !Collections.list(getNetworkInterface().getInetAddresses()).contains(paquet.getAddress())) {
						making = true;
					} else if (!_onlyForeign) {
						making = true;
					}
					
					if (making) {
						log("Received from " + paquet.getAddress().getHostAddress() + ":" + paquet.getPort() + " => '" + new String(data) + "'");	
					}
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
		
		/**
		 * Closing the socket is what releases a receive call that is blocked waiting for a packet.
		 */
		public void stopMe() {
			_running = false;
			_multicastSocketReceiver.close();
		}
	}
	
	/**
	 * SimpleDateFormat holds mutable pattern state, so applyPattern and format run under its lock.
	 */
	private static SimpleDateFormat genericFormatter = new SimpleDateFormat();
	public static synchronized String formatDate(String pattern, Date date) {
		return applyPattern(pattern, date);
	}
	public static String applyPattern(String pattern, Object value) {
		synchronized (genericFormatter) {
			String res = null;
			// A null pattern or value returns null without touching the formatter.
			if (value == null || pattern == null)
				return res = null;
			
			genericFormatter.applyPattern(pattern);
			
			return res = genericFormatter.format(value);
		}
	}

	static class Sender extends Thread
	{
		private int _counter = 0;
		
		private boolean _running = false;
		
		public void run() {
			_running = true;
			
			while (_running) {
				try {
					
					// Nothing is sent while the chosen interface reports only 127.0.0.1.
					boolean network = !getIP().equals(LOCAL_HOST_IP);

					if (network) {
						
						_counter++;
						
						log("sending udp package # " + _counter + "...");
						
						byte[] data  = format(_counter).getBytes();
						
						// The sender socket is bound to multicastPort, so its local port is the
						// group port the Receiver listens on.
						DatagramPacket paquet = new DatagramPacket(data, data.length, _multicastGroup, _multicastSocketSender.getLocalPort());
						
						_multicastSocketSender.send(paquet);
						
						Date currentDate = new Date();
						
						// The first send stamps t0. If no packet clears it, later sends log diffs
						// of about 1000, 2000 and so on, and about the sixth send exceeds 5000 and
						// restarts.
						Date lastTime = _lastTimeUDPSR;
						if (lastTime==null) {
							_lastTimeUDPSR = currentDate;
						} else {
							long diff = (currentDate.getTime()-lastTime.getTime());
							log(">>>>diff: "+diff);
							if (diff>5000) {
								// close stops this Sender too, so this thread exits after its
								// wait, and start creates a new Sender.
								close();
								UDPTester.start(multicastIP, multicastPort);
								
								// Restamps so the new threads get a full 5000 ms before the next
								// restart.
								_lastTimeUDPSR = currentDate;
							}							
						}						
					} else {						
						log("OffLine - Takes 10 seconds to realize the cable is disconnected.");						
					}

					// Nothing notifies this monitor, so the wait works as a one-second pause
					// between sends.
					synchronized (this) {
						wait(1000);						
					}										
					
				} catch (Throwable ex) {
					ex.printStackTrace(System.out);
				}
			}
		}	
		
		public void stopMe() {
			_running = false;
			_multicastSocketSender.close();
		}
	}
}
