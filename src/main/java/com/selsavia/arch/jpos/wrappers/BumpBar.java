/*
 * Wraps a JavaPOS bump bar and turns its key presses into calls on IBumpBarListener objects.
 * onInitialize reads the logical and service names, builds translateTable with one entry per KVS
 * action, registers the entry, and opens, claims and listens to the device. Each data event's key
 * code is matched against translateTable to find an action index, and every listener gets the
 * method for that index. listeners is null until onInitialize gets into its try block, so listener
 * calls, events and onFinalize depend on it having run.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.BumpBarException;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BumpBar extends jpos.BumpBar implements IDriverEventAdapter, DataListener {
	/**
	 * If the class named by _S[1] cannot be loaded, classForName throws NoClassDefFoundError and
	 * construction fails.
	 */
	private Log log = LogFactory.getLog(classForName(_S[1]));
	private String logicalName = null;
	private String serviceName = null;
	private static final String PARAM_LOGICAL_NAME = decrypt(decrypt(""));
	private static final String PARAM_SERVICE_NAME = decrypt(decrypt(""));
	/**
	 * Messages and separators used by position in logging, parsing and exceptions.
	 */
	private static final String[] _S = {
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))
	};
	
	/**
	 * Each KVS value is at once an index into PARAM_KVS_KEYS and translateTable and the case
	 * number in dataOccurred, so adding an action means changing all three in step; the 33 values
	 * run from 0x00 to 0x20.
	 */
	public static final int KVS_SERVE 				 = 0x00;
	public static final int KVS_HELD 				 = 0x01;
	public static final int KVS_NEXT 				 = 0x02;
	public static final int KVS_HOME 				 = 0x03;
	public static final int KVS_UNDO 				 = 0x04;
	public static final int KVS_SERVE_HELD 	  		 = 0x05;
	public static final int KVS_ROTATE 				 = 0x06;
	public static final int KVS_PRINT 				 = 0x07;
	public static final int KVS_DTFCON_OFF 			 = 0x08;
	public static final int KVS_SIDE_ON 			 = 0x09;
	public static final int KVS_SIDE_OFF 			 = 0x0A;
	public static final int KVS_ZOOM 				 = 0x0B;
	public static final int KVS_RECALL 				 = 0x0C;
	public static final int KVS_PREVIOUS 			 = 0x0D;
	public static final int KVS_SPLITDTFC 			 = 0x0E;
	public static final int KVS_BUN_NEXT 			 = 0x0F;
	public static final int KVS_BUN_SERVE 			 = 0x10;
	public static final int KVS_BUN_ONOFF 			 = 0x11;
	public static final int KVS_PICK_LIST 			 = 0x12;
	public static final int KVS_RUNNER_SERVE 		 = 0x13;
	public static final int KVS_RUNNER_HELD 		 = 0x14;
	public static final int KVS_RUNNER_NEXT 		 = 0x15;
	public static final int KVS_GLOBAL_SERVE 		 = 0x16;
	public static final int KVS_GLOBAL_SERVE_HELD 	 = 0x17;
	public static final int KVS_SERVE_1 			 = 0x18;
	public static final int KVS_SERVE_2 			 = 0x19;
	public static final int KVS_SERVE_3 			 = 0x1A;
	public static final int KVS_SERVE_4 			 = 0x1B;
	public static final int KVS_SERVE_5 			 = 0x1C;
	public static final int KVS_SERVE_6 			 = 0x1D;
	public static final int KVS_SERVE_7 			 = 0x1E;
	public static final int KVS_SERVE_8 			 = 0x1F;
	public static final int KVS_TOGGLE_SIDE_ON_OFF	= 0x20;
	
	/**
	 * One configuration key per action, in the same order as the KVS constants.
	 */
	public static final String[] PARAM_KVS_KEYS = {
		decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")),
		decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt("")), decrypt(decrypt(""))
	};
	
	/**
	 * Holds, per action, the text of its configured key codes, or an empty string when none are
	 * configured.
	 */
	private final String[] translateTable = new String[PARAM_KVS_KEYS.length];
	
	private LinkedList listeners = null;

	/**
	 * A missing logical or service name parameter throws NullPointerException before the try, so
	 * it is not wrapped in BumpBarException.
	 */
	public void onInitialize(Map params) throws RecoverableException {
		this.logicalName = ((Parameter)params.get(PARAM_LOGICAL_NAME)).getValue();
		this.serviceName = ((Parameter)params.get(PARAM_SERVICE_NAME)).getValue();
		loadTranslateTable(params);
		try {
			JposEntryRegistryHelper.handleRegistryEntry(this.logicalName, this.serviceName, params);
			this.listeners = new LinkedList();
			super.open(this.logicalName);
			// The claim waits up to 1000 ms; the listener is added only after open and claim
			// succeed.
			super.claim(1000);
			super.addDataListener(this);
		} catch (JposException e) {
			// Steps done before the failure, such as the registry entry, are not undone here.
			this.log.fatal(_S[3] + this.logicalName + _S[5] + this.serviceName + _S[4], e);
			throw new BumpBarException(_S[0], e);
		} 
	}

	/**
	 * False for indices outside the table and for actions with nothing configured.
	 */
	public boolean isKeyConfigured(int key) {
		if (key < 0 || key >= this.translateTable.length) {
			return false;
		}
		return (this.translateTable[key].length() != 0);
	}

	/**
	 * An absent parameter gives null, which translateValue turns into an empty entry.
	 */
	private void loadTranslateTable(Map map) {
      for (int i = 0; i < PARAM_KVS_KEYS.length; i++) {
        this.translateTable[i] = translateValue((Parameter)map.get(PARAM_KVS_KEYS[i]));
      } 
    }

    // Converts the configured key list into a list of numeric key codes
    private String translateValue(Parameter parameter) {
		StringBuffer buf = new StringBuffer();

		if (parameter != null && parameter.getValue() != null) {
			buf.append("");
			// String.split takes a regular expression, so _S[7] is read as a pattern.
			String[] s = parameter.getValue().split(_S[7]);
			for (int i = 0; i < s.length; i++) {
				if (s[i].startsWith("")) {
					// Appends the numeric char code of the token's second character.
					buf.append((int)s[i].charAt(1));
				}else if (s[i].startsWith(_S[6])) {
					// Parses the token from its third character on as hexadecimal; a malformed
					// value throws NumberFormatException out of onInitialize.
					buf.append(Integer.parseInt(s[i].substring(2), 16));
				} else {
					buf.append(s[i]);
				} 
				buf.append("");
			} 
		} 

	  return buf.toString();
    }

	
	/**
	 * Clears and detaches before closing, the reverse of onInitialize; called before onInitialize,
	 * listeners is null and this throws NullPointerException.
	 */
	public void onFinalize() throws RecoverableException {
		try {
			this.listeners.clear();
			super.removeDataListener(this);
			JposEntryRegistryHelper.removeRegistryEntry(this.logicalName);
			super.close();
		} catch (JposException e) {
			throw new BumpBarException(_S[0], e);
		} 
	}

	public synchronized void dataOccurred(DataEvent e) {
		// The key code is carried in bits 16-23 of the status
		int i = (e.getStatus() & 0xFF0000) >> 16;
		// -1 when no table entry contains the code.
		int action = findKeyIndex(i);

		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			IBumpBarListener listener = (IBumpBarListener)iterator.next();
			// Each case ends with continue, so only indices outside 0 to 32, including -1 for
			// unknown keys, reach the warning, once per listener.
			switch (action) {
				case 0:
					listener.serve();continue;
				case 1:
					listener.held();continue;
				case 2:
					listener.next();continue;
				case 3:
					listener.home();continue;
				case 4:
					listener.undo();continue;
				case 5:
					listener.serveHeld();continue;
				case 6:
					listener.rotate();continue;
				case 7:
					listener.print();continue;
				case 8:
					listener.dtfconof();continue;
				case 9:
					listener.sideOn();continue;
				case 10:
					listener.sideOff();continue;
				case 11:
					listener.zoom();continue;
				case 12:
					listener.recall();continue;
				case 13:
					listener.previous();continue;
				case 14:
					listener.splitDTFC();continue;
				case 15:
					listener.nextBunBuffer();continue;
				case 16:
					listener.serveBunBuffer();continue;
				case 17:
					listener.bunOnOff();continue;
				case 18:
					listener.printPickList();continue;
				case 19:
					listener.runnerServe();continue;
				case 20:
					listener.runnerHeld();continue;
				case 21:
					listener.runnerNext();continue;
				case 22:
					listener.globalServe();continue;
				case 23:
					listener.globalServeHeld();continue;
				case 24:
					listener.serve1();continue;
				case 25:
					listener.serve2();continue;
				case 26:
					listener.serve3();continue;
				case 27:
					listener.serve4();continue;
				case 28:
					listener.serve5();continue;
				case 29:
					listener.serve6();continue;
				case 30:
					listener.serve7();continue;
				case 31:
					listener.serve8();continue;
				case 32:
					listener.toggleSideOnOff();continue;
			}
			this.log.warn(_S[2] + action);
		} 
    }

    /**
     * Scans entries in order and keeps the first whose text contains the one built from i. Any
     * Throwable, such as a null entry before loadTranslateTable has run, is printed and leaves the
     * result at -1.
     */
    private int findKeyIndex(int i) {
        int key = -1;
        try {
	        for (int j = 0; j < this.translateTable.length; j++) {
	        	if (key != -1) break;
	            if (this.translateTable[j].indexOf("" + i + "") > -1) {
	                key = j;
	            }
	        }
        } catch (Throwable e) {
        	e.printStackTrace(System.out);
        }
        return key;
	}

	/**
	 * Throws NullPointerException before onInitialize, while listeners is still null.
	 */
	public void addBumpBarListener(IBumpBarListener listener) {
		this.listeners.add(listener);
	}

	public void removeBumpBarListener(IBumpBarListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError so it can be used in field initializers.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Applies an extra XOR to strings shorter than two characters
	private static char[] decrypt(String s) {
		// Returns a fresh array that the other decrypt overload then changes in place.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}

	// XORs each character with a key that cycles over five values
	private static String decrypt(char[] chars) {
		// For example, index 7 gives 7 mod 5 = 2 and so key 14; XOR undoes itself, and the result
		// is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
