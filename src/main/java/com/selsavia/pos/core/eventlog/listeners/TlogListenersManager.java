package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.pos.core.eventlog.Tlog;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Administers different listeners registered.
 * This will be responsible of registering correctly
 * all listeners.
 */
public class TlogListenersManager {
  
  /** event type. */
  private static final int BEFORE_REBUILD = 0;
  /** event type. */
  private static final int AFTER_REBUILD = 1;
  /** event type. */
  private static final int WAY_SYNCHRONIZED = 2;
  /** event type. */
  private static final int WAY_OUTOF_SYNC = 3;
  /** a log. */
  private static final Log LOG = LogFactory.getLog(TlogListenersManager.class);
  /** when non-zero, loops over the listeners stop early. */
  public static int stopRequested;
  /** pos Register. */
  private final IRegister register;
  /** all listeners. */
  private final ArrayList listeners = new ArrayList(3);
  /** if false the list is useless. */
  private boolean hasListeners = false;
  private static String listenerError = decrypt(decrypt(""));
  
  /**
   * Receives the register it will be attached to the tlog.
   * @param register
   */
  public TlogListenersManager(final IRegister register) {
    this.register = register;
  }
  
  /**
   * Atach listener when it is intialized.
   * @param listener
   */
  public void attach(final ITelogListener listener) {
    this.attach(listener, false);
  }
  
  /**
   * Atach listener when it is intialized.
   * @param listener  the param
   * @param noRebuild not used.
   */
  public void attach(final ITelogListener listener, final boolean noRebuild) {
    synchronized (this.listeners) {
      // add lister if not already in the collection
      if (!this.listeners.contains(listener)) {
        // initialize listener
        listener.onInitialize(this.register);
        // register it
        this.listeners.add(listener);
        // mark as true because at least one listener has been registered
        this.hasListeners = true;
      }
    }
  }
  
  /**
   * Deattach a listener.
   * @param listener the param
   */
  public void deattach(final ITelogListener listener) {
    // check if there is one with listeners
    if (this.hasListeners) {
      synchronized (this.listeners) {
        // finalize listener
        listener.onFinalize();
        // remove it from the collection
        this.listeners.remove(listener);
        // destroy reference
        this.hasListeners = this.listeners.size() > 0;
      }
    }
  }
  
  /**
   * Deattach all listeners.
   * @return number of listeners finalized
   */
  public int deattachAll() {
    // check if there is one with listeners
    if (this.hasListeners) {
      synchronized (this.listeners) {
        // check dimension
        final int LEN = this.listeners.size();
        // finalize all listeners
        for (int i = 0; i < LEN; i++) {
          ((ITelogListener) this.listeners.get(i)).onFinalize();
          
          if (stopRequested != 0) break;
        }
        // clear collection
        this.listeners.clear();
        // reference to false (they will be garbage collected in the next step)
        this.hasListeners = false;
        return LEN;
      }
    } else {
      return 0;
    }
  }
  
  /**
   * What to do after rebuild the tlog.
   * 
   * @param logged
   *            the data
   */
  public void listenAfterRebuild(final Tlog logged) {
    this.dispatch(logged, AFTER_REBUILD, logged.getSequenceLine());
  }
  
  /**
   * What to do before rebuild the tlog.
   * 
   * @param logged
   *            the data
   */
  public void listenBeforeRebuild(final Tlog logged) {
    this.dispatch(logged, BEFORE_REBUILD, logged.getSequenceLine());
  }
  
  /**
   * Call afeter WS synch.
   * 
   * @param seqline
   *          logged
   */
  public void listenWaySynchronized(final long seqline) {
    this.dispatch(null, WAY_SYNCHRONIZED, seqline);
  }
  
  /**
   * Call when the ways are out of sync.
   * 
   * @param seqline
   *          logged
   */
  public void listenWayOutOffSync(final long seqline) {
    this.dispatch(null, WAY_OUTOF_SYNC, seqline);
  }
  
  /**
   * Calls the method for the event type over all listeners in the set.
   * 
   * @param logged
   *          the event desnders log
   * @param eventType
   *          the way to invoke
   * @param sequence
   *          the sequence line
   */
  private void dispatch(final Tlog logged, final int eventType, final long sequence) {
    final int stop = stopRequested;
    // check if there is one with listeners
    if (this.hasListeners) {
      synchronized (this.listeners) {
        // iterate
        for (int i = 0; i < this.listeners.size(); i++) {
          try {
            // save instance
            final ITelogListener listener = (ITelogListener) this.listeners.get(i);
            // go and call all listeners simetrically; with the stop flag set
            // the following event types are called as well
            switch (eventType) {
            case BEFORE_REBUILD: {
              listener.beforeRebuild(logged);
              if (stop == 0) break;
            }
            case AFTER_REBUILD:
              listener.afterRebuild(logged);
              if (stop == 0) break;
            case WAY_SYNCHRONIZED:
              if (listener instanceof IPosTelogListener) {
                ((IPosTelogListener) listener).afterWaySynchonization(sequence);
              }
              if (stop == 0) break;
            case WAY_OUTOF_SYNC: {
              if (listener instanceof IPosTelogListener) {
                ((IPosTelogListener) listener).wayOutOfSync(sequence);
              }
              break;
            }
            default:
              break;
            }
          } catch (Throwable e) {
            LOG.error(listenerError, e);
          }
          
          if (stop != 0) break;
        }
      }
    }
  }
  
  /**
   * @return true if at least one listener is attached
   */
  public boolean hasAnyListener() {
    return this.hasListeners;
  }

  /**
  * @return Returns the listeners.
  */
  public ITelogListener[] getListeners() {
    synchronized (this.listeners) {
      return (ITelogListener[]) this.listeners.toArray(new ITelogListener[listeners.size()]);
    }
  }

  private static char[] decrypt(String string) {
    char[] cs = string.toCharArray();
    if (cs.length == 1) cs[0] ^= 0x10;
    return cs;
  }
  
  private static String decrypt(char[] cs) {
    for (int i = 0, len = cs.length; len > i; i++){
        switch(i % 5) {
          case 0 : cs[i] ^= 0x5b; break;
          case 1 : cs[i] ^= 0x2c; break;
          case 2 : cs[i] ^= 0x19; break;
          case 3 : cs[i] ^= 0x15; break;
          default : cs[i] ^= 0x10; break;
        }
    }
    return new String(cs).intern();
  }
}
