/*
 * Acts as a one-shot gate: after it is released it stays released, so later waits return at once
 * and later notify calls return false.
 */
package com.selsavia.arch.util.channel;

public class POSChannelMonitor{
    private boolean released = false;

    public synchronized void doWait()throws InterruptedException{
        try{
            while(!released){
                this.wait();
            }
        }finally{
            // Being set in finally means an interrupted or timed-out wait also leaves the gate
            // released.
            released=true;
        }
    }

    public synchronized void doWait(long timeout)throws InterruptedException{
        try{
            if(!released){
                wait(timeout);
            }
        }finally{
            released=true;
        }
    }

    public synchronized boolean doNofify(){
        // Only the call that releases the gate returns true; a finished doWait has already set
        // released, so a notify after it returns false.
        if(!released){
            released=true;
            this.notify();
            return true;
        }
        return false;
    }

    public synchronized boolean doNofifyAll(){
        if(!released){
            released=true;
            this.notifyAll();
            return true;
        }
        return false;
    }

    public synchronized boolean isReleased(){
        return released;
    }


}
