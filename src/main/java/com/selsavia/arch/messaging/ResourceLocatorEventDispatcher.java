package com.selsavia.arch.messaging;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.CyclicChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages a thread that is responsible for
 * dispatching events about resource location status to
 * listeners.
 * 
 * Messages passed to this class are inserted into a cyclic channel.
 * 
 * A separate thread picks the messages and notifies the registered listeners
 * according to the command of each message.
 */

public final class ResourceLocatorEventDispatcher {
  
  private static final Log LOG;
  
  /**
   * Whether the dispatcher is running.
   */
  private boolean running = false;
  private final CyclicChannel eventChannel = new CyclicChannel(multiCastMessageClass!=null ? multiCastMessageClass : (multiCastMessageClass = loadClass(strings[4])), 60);
  
  /**
   * Listener repository.
   */
  private final List listenersRepository = new ArrayList(12);
  
  private ListenerInfo listenerInfo = new ListenerInfo();
  
  /**
   * Consumer thread that consumes messages from the cyclic channel
   * and notifies listeners.
   */
  private AbstractPosThread dispatcherThread = null;
  
  /** Time in ms of the last status warning, -1 if none was logged yet */
  private long lastWarningTime = -1;
  private static final long FIVE_MIN = 1000*60*5;

  /**
   * Puts a multicast message into the event channel for dispatching.
   * @param message MultiCastMessage - message to be dispatched
   */
  protected void notifyListeners(MultiCastMessage message) throws MsgException {
    if (!running) {
      LOG.warn(strings[2]+message.getIPAdress()+strings[1]+message.getCommand());
      return;
    }
    try {
      // We need to restart the dispatcher thread
      if (dispatcherThread==null || !dispatcherThread.isAlive()) {
        dispatcherThread = null;
        startDispatcher();
      }
      
      MultiCastMessage obj = (MultiCastMessage)eventChannel.put(message);
      if (obj != null) {
        logStatusIfDue();
        dispatcherThread.interrupt();
      }
    } catch (ChannelException ce) {
      LOG.error(strings[0]+message.toString(), ce);
    }
  }

  /**
   * Add a multicast listener to the repository.
   * @param listener IMulticastListener - listener to be added
   */
  protected void addMulticastListener(IMulticastListener listener) {
    if (listener != null) {
      synchronized (listenersRepository) {
        if (!listenersRepository.contains(listener)) {
          listenersRepository.add(listener);
        }
      }
    }
  }
  
  /**
   * Removes a multicast listener from the repository
   * @param listener IMulticastListener - Listener to be removed
   */
  protected void removeMulticastListener(IMulticastListener listener) {
    if (listener != null) {
      synchronized (listenersRepository) {
        listenersRepository.remove(listener);
      }
    }
  }
  
  /**
   * Dispatch the multicast message to the listeners, based on the command.
   * @param msg MultiCastMessage - message to be dispatched
   */
  private void dispatchToListeners(MultiCastMessage msg) {
    if (msg != null) {
      synchronized (listenersRepository) {
        Iterator iter = listenersRepository.iterator();
        while (iter.hasNext()) {
          IMulticastListener listener = (IMulticastListener)iter.next();
          listenerInfo.update(listener, msg);
          // Commands 1 and 9 update the resource locator, 10 is a panic warning
          switch(msg.getCommand()) {
            case 1:
            case 9:
              listener.resourceLocatorUpdated(msg);
              break;
            case 10:
              listener.panicWarning(msg);
              break;
            default:
              listener.unknownCommandReceived(msg);
              break;
          }
          listenerInfo.clear();
        }
      }
    }
  }
  
  /**
   * Stop the dispatcher thread
   */
  protected void stopDispatcher() {
    LOG.info(strings[3]);
    running = false;

    // Interrupt the dispatcher thread and wait till it ends
    // by doing a join on it.
    try {
      if (dispatcherThread != null) {
        dispatcherThread.interrupt();
        dispatcherThread.join();
      }
    } catch(InterruptedException ie) {
      // ignore
    }

    // Clear listeners
    synchronized(listenersRepository) {
      listenersRepository.clear();
    }
    synchronized(this) {
      dispatcherThread = null;
    }
  }
  
  /**
   * Start dispatcher thread, if not already started.
   */
  protected synchronized void startDispatcher() {
    if (dispatcherThread == null) {
      LOG.info(strings[6]);
      dispatcherThread = new Dispatcher(this, strings[5], true);
      running = true;
      dispatcherThread.start();
    }
  }
  
  /**
   * Log status of the attached dispatcher thread
   */
  private void logStatusIfDue() {
    long currentTime = System.currentTimeMillis();
    if ((lastWarningTime == -1) || (currentTime - lastWarningTime > FIVE_MIN)) {
      LOG.warn(strings[7]+
               listenerInfo.toString()+strings[8]);
      lastWarningTime = currentTime;
    }
  }
  
  
  /**
   * This is a self contained class used for logging
   * the status of dispatcher
   */
  private class ListenerInfo {
	  
	 private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))}; 
     private String listenerClassName;
     private long updateTime;
     private int command;
     private String ipAddress;
     private String messageBody;
    
     public synchronized void update(IMulticastListener listener, MultiCastMessage msg) {
       this.listenerClassName = listener.getClass().getName();
       this.updateTime = System.currentTimeMillis();
       this.command = msg.getCommand();
       this.ipAddress = msg.getIPAdress();
       this.messageBody = msg.getStringMessageBody();
     }
     
     public synchronized void clear() {
       this.listenerClassName = strings[6];
       this.command = -1;
       this.ipAddress = strings[6];
       this.messageBody = strings[5];
     }
    
     public String toString() {
       long now = System.currentTimeMillis();
       long currentWait = now - this.updateTime;
    
       StringBuffer buf = new StringBuffer();
       buf.append(strings[0]).append(this.listenerClassName).append(strings[3]).append(currentWait);
       buf.append(strings[2]).append(this.ipAddress).append(strings[4]).append(this.command);
       buf.append(strings[1]).append(this.messageBody);
       return buf.toString();
     }

     private static char[] toChars(final String s) {
       final char[] ar = s.toCharArray();
       if (ar.length== 1) {ar[0]^= 't';}
       return ar;
     }

     private static String decode(final char[] ar) {
       int len = (int) ar.length;
       for (int i = 0; i < len; i++) {
         switch(i%5) {
         case 0: ar[i]^= '`'; break;
         case 1: ar[i]^= '/'; break;
         case 2: ar[i]^= '@'; break;
         case 3: ar[i]^= '|'; break;
         default: ar[i]^= 't';
         }
       }
       return new String(ar).intern();
     }
   }
  
  /**
   * Dispatcher thread that consumes messages from the event channel
   * and notifies listeners.
   * 
   */
  private static class Dispatcher extends AbstractPosThread {
    
    private final ResourceLocatorEventDispatcher owner;
    
    
    private static String[] strings = {decode(toChars("")),
    decode(toChars(""))};
    
    public Dispatcher(ResourceLocatorEventDispatcher owner, String name, boolean b) {
      super(name, b);
      this.owner = owner;
    }
    
    public void stopThread() {
      owner.stopDispatcher();
    }

    public void run() {
      Object obj = null;
      while (true) {
        
        // Fetch events from the channel and notify
        // all the listeners who are interested.
        if (!owner.running && owner.eventChannel.size()<=0) {
          break;
        }
        try {
          obj = owner.eventChannel.getNext();
          MultiCastMessage castMsg = (MultiCastMessage)obj;
          owner.dispatchToListeners(castMsg);
        } catch(InterruptedException ie) {
          // ignore
        } catch(Throwable t) {
          // another runtime error caught
          LOG.error(strings[1], t);
        }
      }
      owner.running = false;
      LOG.info(strings[0]);
    }

    private static char[] toChars(final String s) {
      final char[] ar = s.toCharArray();
      if (ar.length== 1) {ar[0]^= 'u';}
      return ar;
    }

    private static String decode(final char[] ar) {
      int len = (int) ar.length;
      for (int i = 0; i < len; i++) {
        switch(i%5) {
        case 0: ar[i]^= '\u007F'; break;
        case 1: ar[i]^= '#'; break;
        case 2: ar[i]^= '\u0018'; break;
        case 3: ar[i]^= '\u0015'; break;
        default: ar[i]^= 'u';
        }
      }
      return new String(ar).intern();
    }
  }

  static Class resourceLocatorEventDispatcherClass;
  static Class multiCastMessageClass;

  static {
  	LOG = LogFactory.getLog(resourceLocatorEventDispatcherClass!=null ? resourceLocatorEventDispatcherClass : (resourceLocatorEventDispatcherClass = loadClass(decode(toChars(""))))); 
  }  


  static Class loadClass(String name) {
  	try {
  		return Class.forName(name);
  	} catch (ClassNotFoundException e) {
  		throw new NoClassDefFoundError(e.getMessage());
  	}
  }


  private static char[] toChars(final String s) {
		final char[] ar = s.toCharArray();
		if (ar.length== 1) {ar[0]^= '4';}
		return ar;
}

  private static String[] strings = {   decode(toChars("")), 
	decode(toChars("")),
	decode(toChars("")), 
	decode(toChars("")) , 
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars("")),
	decode(toChars(""))
};
  
  
  private static String decode(final char[] ar) {
  	int len = (int) ar.length;
  	for (int i = 0; i < len; i++) {
  		switch(i%5) {
  		case 0: ar[i]^= '7'; break;
  		case 1: ar[i]^= ';'; break;
  		case 2: ar[i]^= 'A'; break;
  		case 3: ar[i]^= 'N'; break;
  		default: ar[i]^= '4';
  		}
  	}
  	return new String(ar).intern();
  }
}
