/*
 * Adapts a VirtualCashDrawer window to the JavaPOS cash drawer service contract. open keeps the
 * caller's event callbacks, builds the drawer window and registers it with
 * VirtualCashDrawerManager; reads and open requests go straight to that window. claim and release
 * do nothing, and close disposes the window.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.jpos.core.services.AbstractCashDrawer;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * JavaPOS cash drawer service of the virtual cash drawer: the drawer is a window
 * (VirtualCashDrawer) whose status changes are the service's status events.
 */
public class CashDrawerService extends AbstractCashDrawer {

    private VirtualCashDrawer drawer = null;

    private EventCallbacks eventCallbacks = null;

    public synchronized void open(String deviceName, EventCallbacks cb) throws JposException {
        // Stored before the drawer is built because the drawer's constructor fires its initial
        // status event through getEventCallbacks.
        this.eventCallbacks = cb;
        drawer = new VirtualCashDrawer(deviceName, this);
        VirtualCashDrawerManager.getInstance().putDevice(drawer);
    }

    public synchronized void claim(int timeout) throws JposException {
    }

    public boolean getDrawerOpened() throws JposException {
        // Like openDrawer and close, this needs open to have run, since drawer stays null until
        // then.
        return drawer.isOpened();
    }

    public void openDrawer() throws JposException {
        drawer.open();
    }

    public boolean getCapStatus() throws JposException {
        return true;
    }

    public synchronized void release() throws JposException {
    }

    public synchronized void close() throws JposException {
        drawer.dispose();
    }

    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
}
