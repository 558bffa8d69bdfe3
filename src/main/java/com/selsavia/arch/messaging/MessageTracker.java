/*
 * Tracks one socket exchange through four stages: none, socket accepted, request read and response
 * sent. The record methods are meant to run in the order recordSocket, recordRequest,
 * recordResponse. Each one stores its timestamp and details before advancing the state. resetState
 * returns the tracker to stage 0 and clears the details for the next exchange. describe reads the
 * state under a shared lock and reports only the stages reached so far, with durations computed
 * from the stored times.
 */
package com.selsavia.arch.messaging;

import java.net.Socket;

class MessageTracker {
  /**
   * Labels are indexed by the state value, so state must stay within 0 to 3 whenever describe
   * runs.
   */
  private final String[] stateNames;
  private static final int STATE_NONE = 0;
  private static final int STATE_SOCKET = 1;
  private static final int STATE_REQUEST = 2;
  private static final int STATE_RESPONSE = 3;
  /**
   * Guards the state value and the describe switch; the detail fields are written outside it.
   */
  private Object lock;
  private int state;
  private String remoteAddress;
  private int remotePort;
  private String senderId;
  private String destinationId;
  private int commandId;
  private long connectTime;
  private long requestTime;
  private long responseTime;
  private boolean succeeded;
  private final WorkQueue queue;
  private static String[] decodeString;

  MessageTracker(final WorkQueue queue) {
    this.queue = queue;
    stateNames = new String[] { MessageTracker.decodeString[1], MessageTracker.decodeString[0], MessageTracker.decodeString[2], MessageTracker.decodeString[3] };
    lock = new Object();
    // The -1 is replaced at once by setState(0), so a new tracker starts in stage 0 with no
    // details.
    state = -1;
    remoteAddress = null;
    remotePort = -1;
    senderId = null;
    destinationId = null;
    commandId = -1;
    connectTime = -1L;
    requestTime = -1L;
    responseTime = -1L;
    succeeded = false;
    setState(0);
  }

  void recordSocket(final Socket socket) {
    // The fields are written before the state advances, so once describe sees state 1 the address,
    // port and connect time are already set.
    connectTime = System.currentTimeMillis();
    remoteAddress = socket.getInetAddress().getHostAddress();
    remotePort = socket.getPort();
    setState(1);
  }

  void recordRequest(final CommMessage msg) {
    requestTime = System.currentTimeMillis();
    commandId = msg.getCommandId();
    senderId = msg.getSenderId();
    destinationId = msg.getDestinationId();
    setState(2);
  }

  void recordResponse(final CommMessage resp) {
    responseTime = System.currentTimeMillis();
    succeeded = resp.hasSucceeded();
    setState(3);
  }

  /**
   * setState(0) waits for any describe that holds the lock, and it runs before the fields are
   * cleared. A concurrent describe therefore prints either the full old details or none, never
   * half-cleared ones.
   */
  void resetState() {
    setState(0);
    clearFields();
  }

  private void setState(final int state) {
    synchronized (lock) {
      this.state = state;
    }
  }

  /**
   * Measures elapsed time from connect up to the caller's time. For example, connecting at 1000
   * and describing at 1800 gives 800.
   */
  private String describeConnection(final long when) {
    return new StringBuffer(MessageTracker.decodeString[11]).append(remoteAddress).append("").append(MessageTracker.decodeString[12]).append(remotePort).append("").append(MessageTracker.decodeString[8]).append(when - connectTime).append(MessageTracker.decodeString[6]).toString();
  }

  private String describeRequest() {
    // The request time is relative to the connect time. For example, a connect at 1000 and a
    // request at 1200 gives 200.
    return new StringBuffer(MessageTracker.decodeString[7]).append(commandId).append("").append(MessageTracker.decodeString[9]).append(senderId).append("").append(MessageTracker.decodeString[5]).append(destinationId).append("").append(MessageTracker.decodeString[8]).append(requestTime - connectTime).append(MessageTracker.decodeString[6]).toString();
  }

  private String describeResponse() {
    // The response duration is measured from the request, so it shows processing time rather than
    // total time since the connect.
    return new StringBuffer(MessageTracker.decodeString[10]).append(Boolean.toString(succeeded)).append("").append(MessageTracker.decodeString[8]).append(responseTime - requestTime).append(MessageTracker.decodeString[6]).toString();
  }

  // Describes every stage reached so far by the current exchange.
  String describe(final long when) {
    final StringBuffer buffer = new StringBuffer(MessageTracker.decodeString[4]).append(stateNames[state]).append("");
    synchronized (lock) {
      // The cases are cumulative: state 2 adds the request to the connection, state 3 adds the
      // response as well, and state 0 prints only the stage name.
      switch (state) {
      case 1: {
        buffer.append(describeConnection(when));
        break;
      }
      case 2: {
        buffer.append(describeConnection(when));
        buffer.append(describeRequest());
        break;
      }
      case 3: {
        buffer.append(describeConnection(when));
        buffer.append(describeRequest());
        buffer.append(describeResponse());
        break;
      }
      }
    }
    return buffer.toString();
  }

  private void clearFields() {
    remoteAddress = null;
    remotePort = -1;
    senderId = null;
    destinationId = null;
    commandId = -1;
    connectTime = -1L;
    requestTime = -1L;
    responseTime = -1L;
    succeeded = false;
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x38;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 76;
        break;
      case 1:
        key = 2;
        break;
      case 2:
        key = 110;
        break;
      case 3:
        key = 13;
        break;
      default:
        key = 56;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    MessageTracker.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }
}
