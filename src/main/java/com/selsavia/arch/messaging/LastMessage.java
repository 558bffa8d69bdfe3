/*
 * Keeps a snapshot of the most recent multicast message handed to a listener: the listener's class
 * name, the time of the update, and the message's command, sender address and body text. update
 * and clear replace the snapshot while holding the object's lock. toString formats the snapshot
 * together with its age in milliseconds.
 */
package com.selsavia.arch.messaging;

class LastMessage {
  private String listenerClass;
  private long updatedAt;
  private int command;
  private String ipAddress;
  private String messageBody;
  private final ResourceLocatorEventDispatcher dispatcher;
  private static String[] decodeString;

  LastMessage(final ResourceLocatorEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  /**
   * Synchronized so that two concurrent updates cannot interleave their fields and mix details
   * from different messages.
   */
  public synchronized void update(final IMulticastListener listener, final MultiCastMessage msg) {
    listenerClass = listener.getClass().getName();
    updatedAt = System.currentTimeMillis();
    command = msg.getCommand();
    ipAddress = msg.getIPAdress();
    messageBody = msg.getStringMessageBody();
  }

  public synchronized void clear() {
    // Leaves updatedAt unchanged, so toString after clear still reports the age of the last
    // update. A command of -1 marks that no message is held.
    listenerClass = LastMessage.decodeString[6];
    command = -1;
    ipAddress = LastMessage.decodeString[6];
    messageBody = LastMessage.decodeString[5];
  }

  public String toString() {
    // The age is computed when toString is called. For example, an update at 10000 ms and a call
    // at 12500 ms gives 2500.
    final long whenAgo = System.currentTimeMillis() - updatedAt;
    final StringBuffer buffer = new StringBuffer();
    buffer.append(LastMessage.decodeString[1]).append(listenerClass).append(LastMessage.decodeString[0]).append(whenAgo);
    buffer.append(LastMessage.decodeString[2]).append(ipAddress).append(LastMessage.decodeString[3]).append(command);
    buffer.append(LastMessage.decodeString[4]).append(messageBody);
    return buffer.toString();
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x17;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 74;
        break;
      case 1:
        key = 103;
        break;
      case 2:
        key = 99;
        break;
      case 3:
        key = 111;
        break;
      default:
        key = 23;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    LastMessage.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }
}
