/*
 * Passes objects from producer threads to consumer threads in first-in, first-out order, using the
 * channel itself as both the lock and the wait/notify signal. put checks the type and limit,
 * appends the object and wakes one waiting reader, while the getNext forms remove the head and
 * wait first if the queue is empty.
 */
package com.selsavia.arch.util.channel;

import com.selsavia.arch.exception.recoverable.ChannelException;

import java.util.LinkedList;

/**
 * Channels provide a one-way object streams interface to synchronize different threads.
 * Threads can write an object into a channel, and other threads can read available objects from the channel.
 *
 * 
 */

public class POSChannel{
    private Class typeAllowed;

    private LinkedList queue = null;
    /**
     * A negative limit means no bound, and the one-argument constructor passes -1; a limit of zero
     * rejects every put.
     */
    private int limit = 0;

    public POSChannel(Class typeAllowed){
        this(typeAllowed, -1);
    }

    public POSChannel(Class typeAllowed,int limit){
        this.typeAllowed = typeAllowed;
        queue = new LinkedList();

        this.limit = limit;
    }

    public synchronized void put(Object o) throws ChannelException{
        // Instances of subclasses or implementations of typeAllowed pass; a null o fails here with
        // a NullPointerException from getClass.
        if(!typeAllowed.isAssignableFrom(o.getClass())){
            throw new ChannelException("12201");
        }
        if(limit<0 || queue.size() < limit){
            queue.addLast(o);
        }
        else{
            throw new ChannelException("12200");
        }
        notify();
    }

    public synchronized boolean contains(Object o){
        return queue.contains(o);
    }

    public synchronized Object getNext() throws InterruptedException{
        Object result = null;
        if (queue.isEmpty()) {
            // Waits only once, with no loop, so a wake-up that finds the queue still empty returns
            // null instead of waiting again.
            this.wait();
        }
        if (!queue.isEmpty()) {
            result = queue.removeFirst();
        }
        return result;
    }

    public synchronized Object getNext(int timeout) throws InterruptedException{
        if (queue.isEmpty()) {
            // A timeout of 0 waits until notified, as with Object.wait.
            wait(timeout);
            if(queue.isEmpty()){
                return null;
            }
        }
        return queue.removeFirst();
    }

    public synchronized int size(){
        return queue.size();
    }
    public synchronized boolean hasNext(){
        return !queue.isEmpty();
    }
}
