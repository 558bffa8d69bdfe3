/*
 * Drives a card reader through DSLInterface: loadAndClaim loads the driver under a configured
 * logical name, registering this object for callbacks, and claims it. readData sends a read
 * command and then waits for event to report the outcome through the shared eventCode, eventValue
 * and monitor. Every other command uses the same logical name, so start or onInitialize must run
 * first.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmartCard extends AbstractDSLAdapter {

	private static final Log LOG;
	private String logicalName;

	/**
	 * -1 means no event since readData last reset it; it is volatile so readData's checks outside
	 * the lock see writes made by event.
	 */
	private volatile int eventCode = -1;
	private int eventValue = -1;
	private final Object monitor = new Object();

    static Class smartCardClass;

    private static String[] strings = {
        fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
        fromKeyedChars(toKeyedChars(""))
    };

    static {
		LOG = LogFactory.getLog(smartCardClass == null ? smartCardClass = loadClass(fromKeyedChars(toKeyedChars(""))) : smartCardClass);
    }
	
	/**
	 * Checking eventCode under the monitor that event notifies means an event arriving before the
	 * wait is not missed; an interrupt ends the wait silently.
	 */
	private void waitForEvent( long timeoutMillis ) {
		synchronized (monitor) {
			if( eventCode != -1 ) return ;
			try {
				monitor.wait( timeoutMillis );
			} catch (InterruptedException e) {
			}	
		}
	}
	public boolean start( Adaptor adaptor ) {
		return loadAndClaim(adaptor.getMainSection().getParameter());
	}
	

	/**
	 * A non-short-circuit & means claim is attempted even when loading failed; the result is true
	 * only if both return 0.
	 */
	private  boolean loadAndClaim( Map requiredParmas ) {
		logicalName = getParameter(requiredParmas, strings[5]);
		boolean result = 0 == DSLInterface.getInstance().loadDriver(logicalName, this);
		DSLInterface.DriverResponse response = DSLInterface.getInstance().claim(logicalName, 0);
		result = result & (response.getCode() == 0 );
		if (!(0 == response.getCode())){
			String sMsg = UTF8Converter.utf8ToString(response.getPayload());
			LOG.warn(strings[1] + logicalName + strings[6] + sMsg);
		}
		return result;
	}
	public String getLogicalName() {
		return logicalName;
	}
	
	public boolean end( ) {
		return 0 == DSLInterface.getInstance().unloadDriver(logicalName, this);
	}

	public void onInitialize( Map configuration ) throws RecoverableException {
		loadAndClaim(configuration);
	}

	public void onFinalize() throws RecoverableException {
		end();
	}

	/**
	 * eventValue is written before the volatile eventCode, so a reader that sees 7 or 8 also sees
	 * its value; a non-numeric payload leaves -1.
	 */
	public void event(int aEventCode, byte[] aEventValue) {
		// events 7 and 8 carry a numeric value
		if ( aEventCode == 8 || aEventCode == 7 ) {
			String eventValueStr = new String( aEventValue ) ;
			try {
				eventValue = Integer.parseInt( eventValueStr );
			} catch ( NumberFormatException e) {
				LOG.warn( strings[3]+eventValueStr, e );
				eventValue = -1;
			}
		}
		eventCode = aEventCode;
		UiConnector.getInstance().closeDialog();
		synchronized (monitor) {
			monitor.notifyAll();
		}
		LOG.info(strings[2]+eventCode);
	}
	
	public int readData(int aTimeout, int aMessageId, String aMessage) {
		String[] params = new String[] {
		    		String.valueOf( aTimeout ), 
		    		String.valueOf( aMessageId ) 
		};
	    // Convertendo para milissegundos
	    int timeoutMillis = aTimeout * 1000;
		// Cleared before the command so an earlier event is not taken as this read's outcome; for
		// example, aTimeout 30 gives a 30000 ms wait and a 60000 ms dialog.
		eventCode = -1;
		int result = DSLInterface.getInstance().execCmd(logicalName, 1, params ).getCode();
		if ( result == 0 && aMessage != null ) {
			if (eventCode == -1) {
				UiSyncConnector.getInstance().showCloseableDialog(aMessage, new String[] { I18nMessage.getInstance().getResourceMessage(strings[4]) }, timeoutMillis * 2);
			}
			// If no event has arrived after the dialog step, command 5, the one cancelOperation
			// sends, is issued before waiting.
			if ( eventCode == -1 ) {
				DSLInterface.getInstance().execCmd(logicalName, 5, null);
				waitForEvent(timeoutMillis);
			}
			// maps the received event to the result code
			switch ( eventCode ) {
			// A wait that ends without an event leaves -1, which falls through and is returned;
			// unlisted codes are returned unchanged.
			case 1:
				return 0;
			case 3:
				return 101;
			case 4:
			case 5:
				return 3;
			case 6:
				return 100;
			case 7:
			case 8:
				return eventValue;
			}
			return eventCode;
		}
		return result;
	}
	
	public int writeData(int aTrack, String aData, int aTimeout) {
		return 0;
	}
	
	public int cancelOperation() {
		return DSLInterface.getInstance().execCmd(logicalName, 5, null ).getCode();
	}
	
	public String accessLastDataRead(){
		return UTF8Converter.utf8ToString(DSLInterface.getInstance().execCmd(logicalName, 3, null ).getPayload() );
	}
	
	public String accessLastDataWritten(){
		return UTF8Converter.utf8ToString(DSLInterface.getInstance().execCmd(logicalName, 4, null ).getPayload() );
	}
	
	/**
	 * Claims again without reloading the driver.
	 */
	public boolean prepare(){
		DSLInterface.DriverResponse response = DSLInterface.getInstance().claim(logicalName, 0);
		boolean result = (response.getCode() == 0 );
		if (!(0 == response.getCode())){
			String sMsg = UTF8Converter.utf8ToString(response.getPayload());
			LOG.warn(strings[1] + logicalName + strings[0] + sMsg);
		}
		return result;
	}
    
    static Class loadClass( String aClass ) {
		try {
			return Class.forName(aClass);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    private static char[] toKeyedChars( String aGDSParam ) {
		char[] chs = aGDSParam.toCharArray( );
    	if ( chs.length == 1) {
    		chs[0] ^= 0x3c;
    	}
		return chs;
	}

    // decodes a string literal with a repeating five-value XOR key
    private static String fromKeyedChars( char[] chs ) {
        final int lCount = chs.length;
		for ( int i = 0; i < lCount; i++ ) {
    		switch ( i % 5 ) {
    		case 0: 
    			chs[i] ^= 36;
    			break;
       		case 1: 
    			chs[i] ^= 26;
    			break;
       		case 2: 
    			chs[i] ^= 16;
    			break;
       		case 3: 
    			chs[i] ^= 28;
    			break;
    		default:
    			chs[i] ^= 60;
    		}
    	}
		return (new String(chs).intern());
	}

}
