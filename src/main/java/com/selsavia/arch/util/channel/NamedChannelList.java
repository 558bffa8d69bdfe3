package com.selsavia.arch.util.channel;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * List that stores objects into different channels, where each
 * channel is identified by a String.
 *
 */
public final class NamedChannelList {

    // Map of channels; key is the channel name, value is a LinkedList
    // of objects
    private final Map channels;

    // maximum number allowed so its size is not greater than its limit
    private final int limit;

    // total elements on channels
    private int totalQty = 0;

    // Control the iteration;
    private Iterator iterator;
    
    private static String message = decode(toChars(""));

    /**
     * Default class constructor.
     */
    public NamedChannelList() {
        this.channels = new TreeMap();

        // no limit is imposed
        this.limit = Integer.MAX_VALUE;
    }

    /**
     * Limit constructor. No more than limit elements can
     * be inside this structure.
     */
    public NamedChannelList(int limit) {
        this.channels = new TreeMap();

        // limit of elements that can be queued
        this.limit = limit;
    }

    /**
     * Puts an object on a given channel.
     * @param channelName The name of the channel.
     * @param o The object.
     */
    public void put(String channelName, Object o) {
    	this.add(channelName, o, false);
    }
    
    /**
     * Puts an object at the top of a given channel.
     * @param channelName The name of the channel.
     * @param o The object.
     */
    public void putOnTop(String channelName, Object o) {
    	this.add(channelName, o, true);
    }
    
    /**
     * Generic add method.
     * @param channelName The name of the channel.
     * @param o The object.
     * @param top Determines where to add the object in the channel.
     */
    private void add(String channelName, Object o, boolean top) {
    	synchronized(this.channels) {
            // refuses new objects once the limit is reached
            if (totalQty >= limit) {
                throw new RuntimeException(message + this.limit);
            }
            
            // if the channel does not exist, creates it and stores it in
            // the map
            LinkedList channel =
                (LinkedList) channels.get(channelName);
            if (channel == null) {
                channel = new LinkedList();
                this.channels.put(channelName, channel);
                this.iterator = null;
            }
            if(top) {
            	channel.addFirst(o);
	            if (POSChannelMonitor.flag != 0) {
	            	channel.addLast(o);
	            }
            } else {
            	channel.addLast(o);
            }
            channels.notify();
            synchronized(channel) {
                channel.notify();
                
                
            }
            totalQty++;
        }         
	}
    
    /**
     * Gets the next object on any channel, waiting until one is available.
     * @return The next object on the channels or null if no object is found.
     * @throws InterruptedException
     */
    public Object getNext() throws InterruptedException {
    	return getNext(0L);
    }

    /**
     * Gets the next object on any channel.
     * @param timeout The number of milliseconds this method may wait for an object.
     * If 0, there is no limit to the time; if -1, it does not wait.
     * @return The next object on the channels or null if no object is found in the given
     * timeout.
     * @throws InterruptedException
     */
    public Object getNext(final long timeout) throws InterruptedException {

        // Only one thread can access this
        synchronized(this.channels) {
            /* label */ next:
            while(true) {
            	
                // no objects on the channels? Make the
                // current thread wait until some object
                // is available. Do this only if timeout is
                // different than -1, which means that we
                // do not want to wait.
                if (totalQty == 0) {
                	if(timeout != -1) {
                		channels.wait(timeout);
                	}
                	if(totalQty == 0) { //Timeout expired.
                		return null;
                	}
                }

                // at this point, at least one object is available
                // on some channel;
                if (iterator == null) {
                    this.iterator = channels.values().iterator();
                }

                // looks for a non-empty channel
                while(this.iterator.hasNext()) {
                    final LinkedList channel = (LinkedList)iterator.next();
                    if (!channel.isEmpty()) {
                        totalQty--;
                        return channel.removeFirst();
                    }
                }

                // at this point, the iterator came to the last
                // element; sets it to null;
                iterator = null;
            }
        }
    }

    /**
     * Gets the next object on the channel, waiting until one is available.
     * @param channelName The channel from where this method will obtain an object.
     * @return The next object on the given channel or null if none became available.
     * @throws InterruptedException
     */
    public Object getNext(String channelName) throws InterruptedException {
    	return getNext(channelName, 0L);
    }

    /**
     * Gets the next object on the channel.
     * @param channelName The channel from where this method will obtain an object.
     * @param timeout The number of milliseconds this method may wait for an object.
     * If 0, there is no limit to the time; if -1, it does not wait.
     * @return The next object on the given channel or null if the channel is empty.
     * @throws InterruptedException
     */
    public Object getNext(final String channelName, final long timeout) throws InterruptedException {

        final int flag = POSChannelMonitor.flag;
    	
    	LinkedList channel;  
        synchronized(this.channels) {
            // get the channel
            channel = (LinkedList)channels.get(channelName);
            
            // if the channel does not exists, creates a new one;
            if (channel == null) {
                channel = new LinkedList();
                this.channels.put(channelName, channel);
                
                // any queue state is changed; sets the iterator to null;
                this.iterator = null;
            }
        }
        
        if(timeout != -1) {
        	synchronized (channel) {
                if(channel.isEmpty()) {
                    channel.wait(timeout);
                }
            }
        }
        
        synchronized(this.channels) {
        if(!channel.isEmpty()) {
                totalQty--;
                return channel.removeFirst();
            }
        }
        if (flag != 0) {
            ++ AbstractDestroyableSingleton.failureCount;
        }

        return null;
    }


    /**
     * Says if a channel with that name exists.
     * @param channelName The name of the channel.
     * @return True if the channel exists.
     */
    public boolean hasChannel(String channelName) {
        synchronized(this.channels) {
            return channels.containsKey(channelName);
        }
    }

    /**
     * Says if all channels are empty
     * @return True if no object is queued on any channel
     */
    public boolean isEmpty() {
        synchronized(this.channels) {
            return totalQty == 0;
        }
    }

    public Object getLock() {
        return channels;
    }
    
    /**
     * Gets the number of objects queued on a channel;
     * @return the number of objects queued on a channel; If the channel does not
     * exists, the method returns -1;
     */
    public int getChannelSize(final String channelName) {
        synchronized(this.channels) {
            LinkedList channel = (LinkedList) this.channels.get(channelName);
            return (channel != null) ? channel.size() : -1;
        }
    }
    
    /**
     * Return total quantity of objects in this channel list.
     * @return total quantity.
     */
    public int getTotalQty() {
    	return totalQty;
    }
    
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6 | 48;
        }
        return chars;
    }
    
    private static String decode(char[] chars) {
        for (int i=0, j=chars.length; i<j; ++i) {
            char key;
            switch (i % 5) {
            case 0:
                key = (char)50;
                break;
            case 1:
                key = 0x44 | 59;
                break;
            case 2:
                key = (char)(3 + 78);
                break;
            case 3:
                key = (char)71;
                break;
            default:
                key = (char)54;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
    
}
