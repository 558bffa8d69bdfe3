/*
 * Builds one outgoing message per instance at construction time, with code 23002 and the given
 * parameters, through CommManager. process() sends it and reports success as a boolean, storing
 * error text for getErrorMessage() when the send fails. Log text fragments and the logger's class
 * name come from strings passed through toChars and then decodeChars.
 */
package com.selsavia.arch.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowCompletedCommand implements ActionCommandInterface {
	private static final Log LOG;
	private final CommMessage outgoingMessage;
	/**
	 * Stays null until process() fails; then holds the response payload text or the exception's
	 * message, which may itself be null.
	 */
	private String errorMessage = null;
	/**
	 * The five entries, indexed 0 to 4, are used only as log-message prefixes and separators.
	 */
	private static String[] MESSAGES = {decodeChars(toChars("")), decodeChars(toChars("")),
			decodeChars(toChars("")), decodeChars(toChars("")),
			decodeChars(toChars(""))};

    @Override
    public boolean process() throws RecoverableException {
    	CommMessage response = null;
        try {
        	response = CommManager.send(this.outgoingMessage);
        	if (response.hasSucceeded()) return true;
        	else this.errorMessage = UTF8Converter.utf8ToString(response.getPayload());
        } catch (Throwable exception) {
            LOG.error(MESSAGES[4] + this.outgoingMessage.getParameterAsString(0) + "", exception);
            this.errorMessage = exception.getMessage();
        }
		return false;
    }

    public WorkflowCompletedCommand(String string, String string2, Integer integer, int n) throws MessagingException {
    	LOG.debug(MESSAGES[2] + integer + MESSAGES[0] + string2 + MESSAGES[1] + n);
        // Parameter 0 is the integer's string form, which the error log in process() reads back.
        this.outgoingMessage = CommManager.createMessage(string, string2, 23002, new String[]{integer.toString(), Integer.toString(n)});
    }

    public WorkflowCompletedCommand(String string, String string2, Integer integer, int n, String sap4) throws MessagingException {
    	LOG.debug(MESSAGES[2] + integer + MESSAGES[0] + string2 + MESSAGES[1] + n + MESSAGES[3] + sap4);
        this.outgoingMessage = CommManager.createMessage(string, string2, 23002, new String[]{integer.toString(), Integer.toString(n), sap4});
    }

	public String getErrorMessage() {
		return this.errorMessage;
	}
    
	/**
	 * Rethrows a missing class as NoClassDefFoundError, since a static initializer cannot throw
	 * checked exceptions.
	 */
	static Class classForName(String name) { try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
	static {
		LOG = LogFactory.getLog(classForName(decodeChars(toChars(""))));
	}

	// First step of the string decoding: single characters get an extra XOR.
	private static char[] toChars(String string) {
		char[] carray = string.toCharArray();
		// Only one-character strings get this extra XOR, so for them the net effect with position
		// key 86 is XOR 6, for example 'a' (97) becomes 'g' (103).
		if (carray.length == 1) {
			int n = 0;
			carray[n] = (char) (carray[n] ^ 80);
		}
		return carray;
	}

	// Second step of the string decoding: XOR with a five-value rotating key.
	private static String decodeChars(char[] carray) {
		for (int n2 = 0; n2 < carray.length; ++n2) {
			int key;
			// The key cycles by position: index 0 uses 86, 4 uses 80, and 5 starts again at 86.
			switch (n2 % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 80;
					break;
			}
			// Overwrites the array in place.
			carray[n2] = (char) (carray[n2] ^ key);
		}
		return new String(carray).intern();
	}
}
