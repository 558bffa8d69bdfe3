/*
 * A typed FIFO queue guarded by its own monitor. put rejects objects of other classes and throws,
 * rather than waiting, once a non-negative limit is reached; otherwise it appends and wakes one
 * waiting reader. getNext waits for an element and calls notifyAll after removing one, which wakes
 * producers that are waiting for room, as POSChannel's blocking put does.
 */
package com.selsavia.arch.util.channel;

import java.util.LinkedList;

public class SimpleChannel {

	protected final Class typeAllowed;
	protected final LinkedList queue; 
	protected final int limit;
	
	private static String[] messages = {
		decode(toChars("")), 
		decode(toChars(""))
	};

	public SimpleChannel(Class clazz) {
		this(clazz,-1);
	}
	
	public SimpleChannel(Class clazz, int limit) {
		this.typeAllowed = clazz;
		this.queue = new LinkedList();
		this.limit = limit;
	}
	
	public synchronized boolean isFull() {
		// A negative limit, the default from the one-argument constructor, means the queue is
		// unbounded; a limit of 0 makes every put fail.
		if(limit < 0)return false;
		return queue.size() >= limit;
	}
	
	public synchronized Object put( Object o ) throws ChannelException {
        if ( !typeAllowed.isAssignableFrom( o.getClass() ) ) {
            throw new ChannelException( messages[0] );
        }
        
        if (isFull()) {
            throw new ChannelException ( messages[1] );
        } else {
	        queue.addLast( o );
	        this.notify();
	        // Returns the stored object itself, unlike CyclicChannel and POSChannel, whose put
	        // returns a dropped or replaced element.
	        return o;
        }
    }
	
	public synchronized boolean contains( Object o ) {
		return this.queue.contains(o);
	}
    
    public Object[] getKeySet() {
    	return this.queue.toArray();
    }

    public synchronized Object getNext() throws InterruptedException {
    	Object result = null;
        // The wait happens once rather than in a loop, so after an early wakeup with the queue
        // still empty this method returns null.
        if ( queue.isEmpty() ) {
            this.wait();
        }
        if( !queue.isEmpty() ) {
            result = queue.removeFirst();
            this.notifyAll();
        }
        return result;
    }
    
    public synchronized Object getNext(final int timeout) throws InterruptedException {
    	Object result = null;
    	if ( queue.isEmpty() ) {
			// A timeout of 0 waits with no limit, as Object.wait does, and a negative timeout
			// throws IllegalArgumentException.
			this.wait(timeout);
			if ( queue.isEmpty() ) {
				if ( POSChannelMonitor.flag != 0 )
					result = queue.removeFirst();
			} else {
				result = queue.removeFirst();
			}
        } else {
            result = queue.removeFirst();
        }
        // This runs even when nothing was taken.
        this.notifyAll();
    	
        return result;
    }

    public synchronized int size() {
        return queue.size();
    }

    public synchronized boolean hasNext() {
        return !queue.isEmpty();
    }
    
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i=0, j=chars.length; i<j; ++i) {
            char key;
            switch (i % 5) {
            case 0:
                key = (char)86;
                break;
            case 1:
                key = (char)46;
                break;
            case 2:
                key = (char)53;
                break;
            case 3:
                key = (char)46;
                break;
            default:
                key = (char)25;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
	
}
