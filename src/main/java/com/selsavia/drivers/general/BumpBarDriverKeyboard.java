/*
 * Turns key presses in the UI into JavaPOS bump-bar data events. claim adds this object as a
 * global key listener, and release or close removes it. Each typed character becomes a one-char
 * DataEvent while the device is enabled. Only the callbacks given to open are used, so open must
 * come before claim.
 */
package com.selsavia.drivers.general;

import com.selsavia.arch.jpos.core.services.AbstractBumpBar;
import com.selsavia.pos.presentation.view.shared.UiKeyEventDispatcher;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

public class BumpBarDriverKeyboard extends AbstractBumpBar implements KeyListener {
	private EventCallbacks cb;
	
	/**
	 * Nothing here writes it. BumpBarDriverSerial reads it and stops its read loop after one byte
	 * when it is nonzero.
	 */
	public static int stopReadLoop;

	public BumpBarDriverKeyboard() { }

	public void open(String logicalName, EventCallbacks cb) throws JposException {
		this.cb = cb;
	}
	
	public void claim(int timeout) throws JposException {
		UiKeyEventDispatcher.getInstance().addGlobalKeyListener(this);
	}

	public synchronized void release() throws JposException {
		UiKeyEventDispatcher.getInstance().removeGlobalKeyListener(this);
	}

	public synchronized void close() throws JposException {
		this.release();
	}

	public void keyTyped(final KeyEvent e) {
		try {
			if ( this.getDeviceEnabled() ) {
				char keyCharacter = e.getKeyChar();
				// The status is the char code shifted into the upper 16 bits: 'A' (65) gives
				// 4259840.
				this.cb.fireDataEvent(new DataEvent(new char[] { keyCharacter }, (int)keyCharacter<<16));
			}
		} catch (JposException ex) {
			// Reached when getDeviceEnabled fails; the failure is sent as an error event instead
			// of being thrown to the UI thread.
			cb.fireErrorEvent(new ErrorEvent(ex, 1, 1, 1, 1));
		}
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}
