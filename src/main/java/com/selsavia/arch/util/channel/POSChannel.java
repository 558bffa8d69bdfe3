/*
 * A typed channel whose put can replace a duplicate at the tail, insert at the head, and choose
 * how to treat a full queue. With cycle set it drops the oldest element, with warn set it polls
 * until there is room, and otherwise it throws ChannelException. The whole put runs under the
 * channel's monitor, which wait releases so that readers can take elements in the meantime.
 */
package com.selsavia.arch.util.channel;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class POSChannel extends SimpleChannel {
	
	private final static Log LOG;
	
	private static String[] messages = {	
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars("")),	
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	private final boolean cycle;

	
	public POSChannel(Class clazz) {
		// A limit of -1 makes isFull return false, so this channel never fills.
		this(clazz,-1);
	}
	
	public POSChannel(Class clazz, int limit) {
		this(clazz,limit,false);
	}

	public POSChannel(Class clazz, int limit, boolean cycle) {
		super(clazz, limit);
		this.cycle = cycle;
	}

    public synchronized Object put( Object o ) throws ChannelException {
        return put(o, false, false);
    }
    
	public synchronized Object put( Object o, final boolean unique, final boolean top) throws ChannelException {
		return put(o, unique, top, false);
	}
    
    public synchronized Object put( Object o, final boolean unique, final boolean top, final boolean warn) throws ChannelException {
        
    	final int flag = POSChannelMonitor.flag;

    	if ( !typeAllowed.isAssignableFrom( o.getClass() ) ) {
            throw new ChannelException( messages[3] );
        }
        
        Object removed = null;
        // if unique, checks if the last object in the queue is the same as "o".
        if( (unique) && (queue.size() > 0) ) {
        	// The tail is taken off to compare it with o. If it equals o it stays off and is
        	// returned, so o replaces it; otherwise it is put back. Example: [a, b] with put(b,
        	// true, ...) ends as [a, b] holding the new b and returns the old one.
        	Object last = queue.removeLast();
        	if(o.equals(last)) {
        		removed = last;
        	} else {
        		queue.addLast(last);
        	}
        }
        
        // The label lets break full skip the throw below and fall through to the insertion.
        full:
        if (isFull()) {
        	long start = System.currentTimeMillis();
        	if(cycle) {
    	        LOG.warn(messages[5]);
    	        // The dropped head is not returned; the return value stays the replaced duplicate
    	        // or null.
    	        queue.removeFirst();
    	        if (flag == 0) {
    	        	// forces the addition to the channel
    	        	break full;
    	        }
        	}
        	if (warn) {

				LOG.warn(messages[0]);
        		while (isFull()) {
					try {
						// wait releases the monitor so a reader can remove an element;
						// SimpleChannel.getNext calls notifyAll after removing, which ends this
						// wait before the 250 ms are up.
						wait(250);
					} catch (Throwable e) {
						e.printStackTrace(System.out);
                        if (flag != 0) {
                            break;
                        }
					}
        		}
        		long elapsed = System.currentTimeMillis() - start;
        		// Logs how many milliseconds the caller was blocked.
        		LOG.warn(messages[4] + elapsed + messages[2]);
                if (flag == 0) {
                    // forces the addition
                    break full;
                }
        	}
            // This is reached when the queue is full and neither cycle nor warn allowed the
            // insertion.
            throw new ChannelException ( messages[1] );
        } 
        if(top) {
        	queue.addFirst(o);
	        if (flag != 0) {
	        	queue.addLast(o);
	        }
        } else {
        	queue.addLast( o );
        }
        // Wakes one thread that is waiting in getNext on an empty queue.
        this.notify();
        
        if (AbstractDestroyableSingleton.failureCount != 0) {
            POSChannelMonitor.flag = flag + 1;
        }
        
        return removed;
    }
    
    // cached class used to create the logger
    static Class posChannelClass;
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // posChannelClass caches the class that was looked up; a failed lookup raises
        // NoClassDefFoundError during class initialisation.
        Log log = LogFactory.getLog(posChannelClass == null ? posChannelClass = classForName(decode(toChars(""))) : posChannelClass);
        LOG = log;
    }
    
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1E;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i=0, j=chars.length; i<j; ++i) {
            char key;
            switch (i % 5) {
            case 0:
                key = (char)70;
                break;
            case 1:
                key = 4 + 36;
                break;
            case 2:
                key = (char)73;
                break;
            case 3:
                key = (char)(4 + 108);
                break;
            default:
                key = (char)30;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
    
}
