package com.selsavia.pos.core.action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class is used to lock a thread
 */
public class SimpleLocker {
  private static final Log LOG = LogFactory.getLog(SimpleLocker.class);
  
  private boolean locked = false;
  private Object monitor = new Object();

  public void unlock() {
    locked = false;
    synchronized (monitor) {
      monitor.notify();
    }
  }

  public void lock(int timeout) {
    try {
      locked = true;
      synchronized (monitor) {
        // Pass the timeout on lock to ensure that if unlock is not called because of some
        // unforseen circumstance, the process flow is not broken
        monitor.wait(timeout);
      }
    } catch (InterruptedException ie) {
      LOG.fatal(message, ie);
    }
  }

  public boolean isLocked() {
    return locked;
  }

  // XOR the characters with a repeating five-character key
  private static String decode(char[] clearText) {
    int length = clearText.length;
    for (int i = 0; i < length; i++) {
      clearText[i] ^= "\u001d\u003e\u007a\u005e\u0073".charAt(i % 5);
    }
    return new String(clearText).intern();
  }

  private static char[] prepare(String cryptedString) {
    char[] clearText = cryptedString.toCharArray();
    if (clearText.length == 1) {
      clearText[0] ^= 0x73;
    }
    return clearText;
  }

  private static String message = decode(prepare(""));
}
