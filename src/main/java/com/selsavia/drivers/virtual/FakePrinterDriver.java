/*
 * Records only the text of the latest printNormal call in a static buffer shared by every
 * instance; each call replaces the buffer rather than appending, and getBuffer returns null until
 * a print or setBuffer.
 */
package com.selsavia.drivers.virtual;

import com.selsavia.arch.jpos.core.services.AbstractPOSPrinter;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class FakePrinterDriver extends AbstractPOSPrinter {
	
	private static StringBuffer buffer; 
	
	public void printNormal(int station, String data) throws JposException {
		buffer = new StringBuffer(data);
	}
	
	
	public static StringBuffer getBuffer() {
		return buffer;
	}
	
	public static void setBuffer(StringBuffer re) {
		buffer = re;
	}

	public void open(String name) throws JposException {
					
	}

	public void claim(int timeout) throws JposException {
				
	}

	public void close() throws JposException {

	}

	public void open(String name, EventCallbacks callbacks)	throws JposException {
		
	}
}
