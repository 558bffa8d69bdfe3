/*
 * Receives datagrams from the UDP tester's multicast socket in a loop and logs each one with its
 * source address and port. Every receipt clears the tester's last-receive time to null, which the
 * heartbeat loop reads as a sign that traffic is arriving. When the tester is set to show only
 * foreign traffic, packets from one of the tester's interface addresses are left out of the second
 * log call.
 */
package com.selsavia.arch.messaging;

import java.net.DatagramPacket;
import java.util.Collections;

class UdpReceiver extends Thread {
  private volatile boolean running;
  private static String[] decodeString;

  UdpReceiver() {
    running = false;
  }

  public void run() {
    // One buffer and one packet are reused for every receipt. A datagram longer than the buffer is
    // truncated to the buffer's length.
    final byte[] buf = new byte[UDPTester.getPackageLength()];
    final DatagramPacket packet = new DatagramPacket(buf, buf.length);
    byte[] data = null;
    running = true;
    while (running) {
      try {
        UDPTester.getMulticastSocketReceiver().receive(packet);
        UDPTester.setLastTimeUDPSR(null);
        data = packet.getData();
        UDPTester.log(UdpReceiver.decodeString[1] + packet.getAddress().getHostAddress() + "" + packet.getPort() + UdpReceiver.decodeString[0] + new String(data) + "");
        // This is true only when foreign-only mode is on and the source address is not one of the
        // tester interface's addresses. When the mode is off, the next check sets it to true
        // regardless.
        boolean shouldShow = (UDPTester.isOnlyForeign() && !Collections.list(UDPTester.getNetworkInterface().getInetAddresses()).contains(packet.getAddress())) ? true : false;
        if (!UDPTester.isOnlyForeign()) {
          shouldShow = true;
        }
        if (shouldShow) {
          UDPTester.log(UdpReceiver.decodeString[1] + packet.getAddress().getHostAddress() + "" + packet.getPort() + UdpReceiver.decodeString[0] + new String(data) + "");
        }
      } catch (final Throwable t) {
        t.printStackTrace(System.out);
      }
    }
  }

  public void stopMe() {
    // running is volatile, so the loop thread sees the change. Closing the socket makes a blocked
    // receive throw; the catch prints the exception, and the loop then ends at its next check.
    running = false;
    UDPTester.getMulticastSocketReceiver().close();
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x73;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 120;
        break;
      case 1:
        key = 76;
        break;
      case 2:
        key = 36;
        break;
      case 3:
        key = 22;
        break;
      default:
        key = 115;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    UdpReceiver.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }
}
