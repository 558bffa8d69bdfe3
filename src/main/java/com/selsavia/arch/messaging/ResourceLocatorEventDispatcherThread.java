/*
 * Runs a ResourceLocatorEventDispatcher's dispatch loop on its own thread. It takes multicast
 * messages from the dispatcher's event channel one at a time and hands each to the dispatcher's
 * listeners. Stopping is delegated to the dispatcher. The loop keeps going until the dispatcher no
 * longer reports running and the channel is empty; it then marks the dispatcher stopped and logs
 * that.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.util.thread.AbstractPosThread;

class ResourceLocatorEventDispatcherThread extends AbstractPosThread {
  private final ResourceLocatorEventDispatcher dispatcher;
  private static String[] decodeString;

  public ResourceLocatorEventDispatcherThread(final ResourceLocatorEventDispatcher dispatcher, final String name, final boolean isDaemon) {
    super(name, isDaemon);
    this.dispatcher = dispatcher;
  }

  public void stopThread() {
    // Only signals the dispatcher. The thread exits later, once the queued messages have been
    // drained.
    dispatcher.stopDispatcher();
  }

  public void run() {
    // Keep draining queued messages even after a stop request.
    while (ResourceLocatorEventDispatcher.isRunning(dispatcher) || ResourceLocatorEventDispatcher.getEventChannel(dispatcher).size() > 0) {
      try {
        final MultiCastMessage msg = (MultiCastMessage) ResourceLocatorEventDispatcher.getEventChannel(dispatcher).getNext();
        ResourceLocatorEventDispatcher.dispatchToListeners(dispatcher, msg);
      } catch (InterruptedException e) {
        // An interrupt does not end the loop; only the while condition decides whether to
        // continue.
        continue;
      } catch (final Throwable e2) {
        // Any other failure, such as a listener throwing, is logged and the next message is taken,
        // so one bad message does not stop dispatching.
        ResourceLocatorEventDispatcher.getLog().error(ResourceLocatorEventDispatcherThread.decodeString[1], e2);
        continue;
      }
    }
    // The flag is cleared here as well, so the dispatcher reports not running once the loop has
    // ended, whichever path stopped it.
    ResourceLocatorEventDispatcher.setRunning(dispatcher, false);
    ResourceLocatorEventDispatcher.getLog().info(ResourceLocatorEventDispatcherThread.decodeString[0]);
  }

  // Prepares an encoded string literal for decoding.
  private static char[] decodeChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x72;
    }
    return chars;
  }

  // XORs each character with a repeating five-value key.
  private static String decodeString(final char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 65;
        break;
      case 1:
        key = 78;
        break;
      case 2:
        key = 98;
        break;
      case 3:
        key = 19;
        break;
      default:
        key = 114;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    ResourceLocatorEventDispatcherThread.decodeString = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };
  }
}
