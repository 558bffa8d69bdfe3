/*
 * Heartbeat loop for the UDP tester. About once a second it sends a datagram with a rising counter
 * to the multicast group and checks how long the tester has gone without receiving. The receiver
 * clears the shared last-receive time to null, and this loop sets it to the current time when it
 * finds null. The gap measured therefore starts at the first heartbeat after the last receipt.
 * When that gap exceeds five seconds, the tester is closed and restarted.
 */
package com.selsavia.arch.messaging;

import java.net.DatagramPacket;
import java.util.Date;

class UdpHeartbeat extends Thread {
  private int counter;
  private boolean running;
  private static String[] decodeString;

  UdpHeartbeat() {
    counter = 0;
    running = false;
  }

  public void run() {
    running = true;
    while (running) {
      try {
        // When the tester's address equals this table entry, nothing is sent; the loop only logs
        // and waits.
        if (UDPTester.getIP().equals(UdpHeartbeat.decodeString[5])) {
          UDPTester.log(UdpHeartbeat.decodeString[3]);
        } else {
          ++counter;
          UDPTester.log(UdpHeartbeat.decodeString[4] + counter + UdpHeartbeat.decodeString[2]);
          final byte[] data = UDPTester.format(counter).getBytes();
          // The datagram goes to the sender socket's own local port, so receivers must listen on
          // that same port number.
          final DatagramPacket packet = new DatagramPacket(data, data.length, UDPTester.getMulticastGroup(), UDPTester.getMulticastSocketSender().getLocalPort());
          UDPTester.getMulticastSocketSender().send(packet);
          final Date now = new Date();
          final Date last = UDPTester.getLastTimeUDPSR();
          if (last == null) {
            UDPTester.setLastTimeUDPSR(now);
          } else {
            final long diff = now.getTime() - last.getTime();
            UDPTester.log(UdpHeartbeat.decodeString[1] + diff);
            // Restart the tester when nothing has been received for too long.
            if (diff > 5000L) {
              UDPTester.close();
              UDPTester.start(UdpHeartbeat.decodeString[0], UDPTester.MULTICAST_PORT);
              UDPTester.setLastTimeUDPSR(now);
            }
          }
        }
        synchronized (this) {
          // The wait is on this object, so another thread holding its monitor can wake the loop
          // early with notify.
          wait(1000L);
        }
      } catch (final Throwable t) {
        // Failures are printed and the loop continues, so a failed send or restart is retried on
        // the next pass.
        t.printStackTrace(System.out);
      }
    }
  }

  public void stopMe() {
    running = false;
    // Closing the sender socket makes any later send throw. The catch absorbs that, and the loop
    // ends at its next check of running.
    UDPTester.getMulticastSocketSender().close();
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 6;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 100;
        break;
      case 1:
        key = 106;
        break;
      case 2:
        key = 36;
        break;
      case 3:
        key = 7;
        break;
      default:
        key = 6;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    UdpHeartbeat.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }
}
