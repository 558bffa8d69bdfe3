/*
 * Takes processed multicast messages, queues them on a channel, and passes them on to registered
 * listeners on a separate daemon thread. The listener is chosen by command: resourceLocatorUpdated
 * handles alive and remove messages, panicWarning handles fatal errors, and unknownCommandReceived
 * handles all other commands. startDispatcher must run before notifyListeners, which refuses
 * messages while running is false. stopDispatcher lets the thread drain what is already queued,
 * then clears the listeners.
 */
package com.selsavia.arch.messaging;

import com.selsavia.arch.exception.recoverable.ChannelException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.loader.AbstractPosThread;
import com.selsavia.arch.util.channel.POSChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final public class ResourceLocatorEventDispatcher {

  /**
   * Constructor de ResourceLocatorEventDispatcher
   */
  public ResourceLocatorEventDispatcher() {
    super();
  }

  protected final void notifyListeners(MultiCastMessage message)
      throws MessagingException {
    // Messages are refused with event key "10199" once stopDispatcher has run or before
    // startDispatcher.
    if (!running) {
      throw new MessagingException("10199");
    }

    //reconnection of lost connection
    try {
      // If the thread has died or was never created, a new one is started before the message is
      // queued.
      if ((dispatcher == null) || (!dispatcher.isAlive())) {
        dispatcher = null;
        startDispatcher();
      }

      eventChannel.put(message);
    } catch (ChannelException e) {
      log.error(
          "Couldn't create event dispatcher to the given message: "
          + message.toString(), e);
    }
  }

  /**
   * Null and duplicate listeners (by equals) are ignored.
   */
  protected final void addMulticastListener(IMulticastListener listener) {
    if (listener != null) {
      synchronized (listenersRepository) {
        if (!listenersRepository.contains(listener)) {
          listenersRepository.add(listener);
        }
      }
    }
  }

  protected final void removeMulticastListener(IMulticastListener listener) {
    if (listener != null) {
      synchronized (listenersRepository) {
        listenersRepository.remove(listener);
      }
    }
  }

  private final void invokeListener(MultiCastMessage message) {
    if (message != null) {
      // Callbacks run while the listener list is locked, so a slow listener blocks adding and
      // removing listeners.
      synchronized (listenersRepository) {
        for (Iterator it = listenersRepository.iterator(); it.hasNext(); ) {
          IMulticastListener listener = (IMulticastListener) it.next();

          switch (message.getCommand()) {

            case MultiCastMessage.CLUSTER_ALIVE_MESSAGE:
            case MultiCastMessage.CLUSTER_REMOVE_SERVICES_COMMAND:
              listener.resourceLocatorUpdated(message);
              break;

            case MultiCastMessage.CLUSTER_FATAL_ERR_COMMAND:
              listener.panicWarning(message);
              break;

            default:
              listener.unknownCommandReceived(message);
              break;
          }
        }
      }
    }
  }

  protected final void stopDispatcher() {
    running = false;

    //release eventual lock and waits!
    synchronized (eventChannel) {
      eventChannel.notify();
    }

    try {
      if (dispatcher != null) {
        dispatcher.join();
      }
    } catch (InterruptedException e) {
      //don't matter!
    }

    // Listeners are dropped only after the thread has finished, so queued messages still reach
    // them.
    listenersRepository.clear();

    synchronized (this) {
      dispatcher = null;
    }
  }

  protected final synchronized void startDispatcher() {
    if (dispatcher == null) {
      dispatcher = new Dispatcher(this, "MulticastMessage EventDispatcher",
          true);
      running = true;
      dispatcher.start();
    }
  }

  private static class Dispatcher
      extends AbstractPosThread {

    /**
     * Constructor.
     * @param parent
     * @param name
     * @param daemonProcess
     */
    public Dispatcher(ResourceLocatorEventDispatcher parent, String name,
                      boolean daemonProcess) {
      super(name, daemonProcess);
      owner = parent;
    }

    /**
     * Stops the main thred controller
     */
    public void stopThread() {
      owner.stopDispatcher();
    }

    public void run() {
      MultiCastMessage message = null;

      // The loop goes on while running or while messages remain, so a stop still delivers
      // everything already queued.
      while (owner.running || (owner.eventChannel.size() > 0)) {
        try {
          message = (MultiCastMessage) owner.eventChannel.getNext();

          owner.invokeListener(message);
        } catch (InterruptedException e) {
          ; //don't matter!
        } catch (Throwable e) {
          // A failing listener is logged and the loop continues, so later messages are still
          // delivered.
          owner.log.error("Error to dispatch resource locator event.", e);
        }
      }

      owner.running = false;
      owner.log.info("Closing event dispatcher!");
    }

    private final ResourceLocatorEventDispatcher owner;
  }

  private final Log log = LogFactory.getLog(
      ResourceLocatorEventDispatcher.class);
  private boolean running = false;
  private final POSChannel eventChannel = new POSChannel(
      MultiCastMessage.class, 30);
  private final List listenersRepository = new ArrayList(12);
  private AbstractPosThread dispatcher = null;
}
