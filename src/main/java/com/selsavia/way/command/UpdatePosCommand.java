/*
 * Sends one request to the named pos over the way's messaging. When the reply reports success, it
 * keeps three values from that reply for the getters to return. Callers run process() first: until
 * a call succeeds, the getters return null. After that they hold the last successful values,
 * except the business date, which any failed call clears again.
 */
package com.selsavia.way.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdatePosCommand implements ActionCommandInterface {

	private static final Log LOG = LogFactory.getLog(UpdatePosCommand.class);

	private final String posName;
	private final String wayName;
	private String businessDate 	= null;
	private String paramValue 		= null;
	private String uid 				= null;
	private String posDbStamp 		= null;

	// Encoded message texts, decoded at class load
	private static String[] texts = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	public UpdatePosCommand(String wayName, String posName) {
		// Passes a null value, which process() replaces with a single space so the parameter array
		// never holds null.
		this(wayName, posName, null);
	}
	
	public UpdatePosCommand(String wayName, String posName, String value) {
		super();
		this.wayName = wayName;
		this.posName = posName;
		this.paramValue = value;
	}

	public boolean process() throws RecoverableException {
		String[] strParamValues = new String[]{ wayName, paramValue != null ? paramValue : " " };
		CommMessage commMessageWay = CommManager.createMessage(wayName, posName, 19002, strParamValues);
		try {
			LOG.info(texts[2] + posName + texts[0]);
			commMessageWay = CommManager.send(commMessageWay, 1000, 2000);
			if (commMessageWay.hasSucceeded()) {
				// Reply parameters are read by position: 0 is the business date, 1 the uid and 2
				// the database stamp.
				this.businessDate= commMessageWay.getParameterAsString(0);
				this.uid = commMessageWay.getParameterAsString(1);
				this.posDbStamp = commMessageWay.getParameterAsString(2); 
				return true; // it was ok
			}
		} catch (Throwable t) {
			LOG.warn(texts[1] + posName + texts[3] + t.getMessage());
		}
		// Reached on an unsuccessful reply or on any thrown error. Only businessDate is cleared,
		// so uid and posDbStamp may still hold values from an earlier successful call.
		this.businessDate = null;
		return false;
	}
	
	public String getBusinessDate() {
		return businessDate;
	}

	public String getUID() {
		return uid;
	}
	
	public String getPosDbStamp() {
		return posDbStamp;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x77;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// XORs each char in place with a key chosen by its index mod 5 and returns the interned
		// string; for example, index 7 gives 7 % 5 = 2 and key 79.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
