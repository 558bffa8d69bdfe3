package com.selsavia.arch.util.channel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A channel queue where other threads put objects into and get objects from.
 * Each named channel keeps its own queue of objects.
 *
 * 
 */
public final class NamedChannelList {

    // channel container
    private final Map channels = new TreeMap();

    // internal counter. this keep an updated counter of the total objects inside all the queues.
    // this help to reduced the access to all the queues synchronizing on each queue.
    private int totalQty = 0;

    // internal iterator. keeped to save object allocation on execution time.
    private Iterator iterator;

    // the maximum number of elements to keep in the queue.
    private final int limit;
    /**
     * Creates a new instance of NamedChannelList with no limit
     * on the number of objects it can hold.
     */
    public NamedChannelList() {
        // With Integer.MAX_VALUE as the limit, the limit check in put never trips in practice.
        limit = Integer.MAX_VALUE;
    }

    /**
     * A limit of zero or less makes every put throw, because totalQty starts at 0 and 0 >= limit
     * holds.
     */
    public NamedChannelList(int limit) {
        this.limit = limit;
    }

    /**
     * Puts an Object on the channel with the specified name.
     * The object will be positioned at the end of the queue.
     * @param name the name to put the object in.
     * @param o the object to put in the channel
     */
    public void put(String name, Object o) {
        // Appends to the end, so objects in one channel come out in the order they were put.
        put(name,o,false);
    }

    /**
     * Puts an Object on the channel with the specified name.
     * The object will be positioned at the top of the queue.
     * @param name the name to put the object in.
     * @param o the object to put in the channel
     */
    public void putOnTop(String name, Object o) {
        // The object becomes the next one returned from this channel, ahead of everything already
        // queued.
        put(name,o,true);
    }

    /**
     * Puts an Object on the channel with the specified name.
     * The object will be positioned at the end of the queue or at the top
     * depending on the boolean addFirst.
     * Throws a RuntimeException if the limit of objects has been reached.
     * @param name the name to put the object in.
     * @param o the object to put in the channel
     */
    private void put(String name, Object o, boolean addFirst) {
        // ensure the list of namedChannelList is single threaded.
        synchronized (channels) {
            // check if the maximum number of elements in the queue has been exceeded.
            if ( totalQty >= limit) {
                // The limit counts objects across all channels together, not per channel. Nothing
                // is added when this throws.
                throw new RuntimeException("Channel limit exceeded. Limit: " + limit);
            }

            // get the list for this name or create a new one
            LinkedList list = (LinkedList)channels.get(name);
            // Channels are created on their first put. The cached iterator must be dropped after
            // adding to the TreeMap, because using it again would fail with a
            // ConcurrentModificationException.
            if (list == null) {
                list = new LinkedList();
                channels.put(name,list);
                iterator = null;
            }

            // put the Object on the end of the list for this name
            if (addFirst) {
                list.addFirst(o);
            } else {
                list.addLast(o);
            }
            // notify threads waiting in the general channel
            channels.notify();

            // notify threads waiting on this channel.
            synchronized (list) {
                // Callers of getNext(name) wait on the list's own monitor, not on channels, so the
                // list must be notified too. notify wakes only one waiter.
                list.notify();
            }
            // increase internal counter of total objects.
            totalQty++;
        }
    }

    /**
     * Gets an Object from any of the channel.
     * If no objects are available, the Thread waits until it is notified that an object was put into
     * one of the channels, or an InterruptedException is thrown.
     * @return the first object queue in this namedChannelList available, or null if none is available.
     * @throws InterruptedException in case the current Thread is interrupted while waiting for the object to arrive.
     */
    public Object getNext()throws InterruptedException {
        // A timeout of 0 waits until a put notifies; it does not mean "do not wait".
        return getNext(0);
    }

    /**
     * Gets an Object from any of the channel.
     * If this is not possible to return an Object, then the Thread will wait until either an object is put into
     * one of the channels, or when timeout milliseconds has elapsed, or an InterruptedException is thrown.
     * @param timeout the amount of milleseconds to wait, 0 to wait until notified or -1 to not wait at all.
     * @return the first object queue in this namedChannelList available, or null if none is available.
     * @throws InterruptedException in case the current Thread is interrupted while waiting for the object to arrive.
     */
    public Object getNext(long timeout)throws InterruptedException {
        synchronized (channels) {
            // When totalQty > 0 this loops at most twice: the rest of the current pass may hold
            // only empty lists, and then a fresh pass from the first channel finds the object.
            while ( true ) {
                // if no elements are found in the queue...
                if ( totalQty == 0 ) {
                    // wait to be notified if there is a timeout.
                    if ( timeout != -1) {
                        // There is only one wait. If the thread wakes with nothing queued, because
                        // of a timeout or a spurious wakeup, null is returned rather than waiting
                        // again.
                        channels.wait(timeout);
                    }

                    // if none of the channels received a message, then return null.
                    if ( totalQty == 0 ) {
                        return null;
                    }
                }

                // The iterator is kept between calls, so each call resumes at the channel after
                // the one last served. This gives round-robin over the channels in TreeMap (name)
                // order.
                if ( iterator == null ) {
                    iterator = channels.values().iterator();
                }

                while (iterator.hasNext()) {
                    LinkedList list = (LinkedList)iterator.next();
                    if ( ! list.isEmpty() ) {
                        // one element was removed from the queue. so update internal counter.
                        totalQty--;
                        // The counter is decremented under the channels lock, together with the
                        // removal, so totalQty always matches the queued objects.
                        return list.removeFirst();
                    }
                }

                // the remaining lists were empty, so start again from the first channel.
                iterator = null;
            }
        }
    }

    /**
     * Gets an Object from the channel with the specified name.
     * If the channel is empty, the Thread waits until it is notified.
     * @param name the name of the channel to get the object from.
     * @return the object retrieved from the channel with the specified name, or null if none is available.
     * @throws InterruptedException in case the current Thread is interrupted while waiting for the object to arrive.
     */
    public Object getNext(String name)throws InterruptedException {
        // Waits only on this channel. Objects put into other channels do not wake it.
        return getNext(name,0);
    }

        /**
     * Gets an Object from the channel with the specified name.
     * If the channel is empty, the Thread waits for the specified time.
     * @param name the name of the channel to get the object from.
     * @param timeout the amount of milleseconds to wait, 0 to wait until notified or -1 to not wait at all.
     * @return the object retrieved from the channel with the specified name, or null if none is available.
     * @throws InterruptedException in case the current Thread is interrupted while waiting for the object to arrive.
     */
    public Object getNext(String name, long timeout)throws InterruptedException {
        // get the LinkedList from the channels NamedChannelList
        LinkedList list;
        // ensure is single threaded with the synchronization
        synchronized (channels) {
            // Asking for a missing channel creates it. hasChannel then returns true for that name
            // even if nothing was ever put.
            list = (LinkedList)channels.get(name);
            if (list == null) {
                // create a new list if it is necessary
                list = new LinkedList();
                channels.put(name,list);
                iterator = null;
            }
        }

        // if list is empty, wait for a element to be offered.
        if (timeout != -1) {
            // The channels lock is not held here, so putters can still add while this thread waits
            // on the list.
            synchronized (list) {
                if (list.isEmpty()) {
                    list.wait(timeout);
                }
            }
        }

        // Emptiness is checked again under the lock, because another getNext may already have
        // taken the object that caused the wakeup.
        synchronized (channels) {
            if (list.isEmpty()) {
                return null;
            } else {
                // decrease internal counter
                totalQty--;
                // return the fist element of the list.
                return list.removeFirst();
            }
        }
    }

    /**
     * Also true for channels created only by getNext(name).
     */
    public boolean hasChannel(String name) {
        synchronized (channels) {
            return channels.containsKey(name);
        }
    }

    /**
     * Returns true if this channel list does not contain objects.
     */
    public boolean isEmpty() {
        synchronized (channels) {
            return totalQty == 0;
        }
    }

    /**
     * Return a lock for advanced operations you might need to do before calling other methods.
     * @return the instance of Object used to lock the queue. Any public method used by this class need to get this
     * lock before performing the operation.
     * WARNING: Be very carefull using this methods, the can produce a lock and terminate the application.
     */
    public Object getLock() {
        // This is the monitor that put and every getNext(timeout) synchronize and wait on. Holding
        // it blocks all of them; waiting on it wakes on each put.
        return channels;
    }

}
