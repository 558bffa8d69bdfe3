/*
 * A SimpleChannel whose put never fails for lack of room. When the queue is full it drops the
 * oldest element, appends the new one and returns the dropped element. Otherwise it appends, wakes
 * one waiting reader and returns null.
 */
package com.selsavia.arch.util.channel;

public class CyclicChannel extends SimpleChannel {
	private static String message = decode(toChars(""));
	
	
	public CyclicChannel(Class clazz, int limit) {
		super(clazz, limit);
	}

	public synchronized Object put( Object o ) throws ChannelException {
        // A null argument fails here with a NullPointerException from getClass.
        if ( !typeAllowed.isAssignableFrom( o.getClass() ) ) {
            throw new ChannelException( message );
        }
        
        // A negative limit never counts as full, so the channel then grows without bound.
        if (isFull()) {
        	// the oldest gives way to the new one, as in a cyclic POSChannel
        	Object removed = queue.removeFirst();
        	queue.addLast( o );
        	return removed;
        } else {
	        queue.addLast( o );
	        this.notify();
	        return null;
        }
    }
	
	
	private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
        	chars[0] ^= '\'';
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i=0, j=chars.length; i<j; ++i) {
            char key;
            switch (i % 5) {
            case 0:
                key = (char)0x11;
                break;
            case 1:
                key = (char)0x40;
                break;
            case 2:
                key = (char)'N';
                break;
            case 3:
                key = (char)0x18;
                break;
            default:
                key = '\'';
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
	
	
	
}
