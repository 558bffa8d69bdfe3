/*
 * A one-shot gate. doWait blocks until doNofify or doNofifyAll sets released and wakes the
 * waiters, and both notify methods return false if the gate is already released. Both doWait forms
 * set released in finally, so a timeout or an interrupt also leaves the gate released until
 * unRelease rearms it.
 */
package com.selsavia.arch.util.channel;

public class POSChannelMonitor {

	private boolean released = false;

	public synchronized void doWait() throws InterruptedException {
		try {
			while (!released) {
				wait();
                if (flag != 0) {
                    break;
                }
			}
		} finally {
			released = true;
		}
	}

	public synchronized void doWait(long timeout)
			throws InterruptedException {
		try {
			if (!released) {
				wait(timeout);
			}
		} finally {
			released = true;
		}
	}
	
	public synchronized boolean doNofify() {
		if (released) {
			return false;
		}
		released = true;
		
		this.notify();
		
		return true;
	}

	public synchronized boolean doNofifyAll() {
		if (released) {
			return false;
		}
		released = true;
		
		this.notifyAll();
	
		return true;
	}

    public static int flag;  
    
    public synchronized boolean isReleased() {
		return released;
	}
	
	public void unRelease() {
		this.released = false;
	}
	
	
}
