/*
 * Asks the way station to remove a register, passing the register number, the manager's id and
 * name, and a supervisor flag. process returns false with a localized or server-supplied message
 * when no way station is known, when the send throws, or when the reply fails.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;

import org.apache.commons.logging.LogFactory;

public class RemoveRegisterCommand extends BaseCommand {
	private final String posNumber;	
	private final String mgrId;
	private final String mgrName;
	private final String verify;
	private String errorMessage;
	
	public RemoveRegisterCommand(String posNumber, String mgrId, String mgrName, boolean isSupervisor) {
		this.posNumber = posNumber;
		// A null id, or a null or empty name, is replaced with a single space so these parameters
		// are never null; posNumber is passed as given.
		this.mgrId = mgrId != null ? mgrId : " ";
		this.mgrName = (mgrName != null && mgrName.length() > 0) ? mgrName : " ";
		// Becomes the text "true" or "false".
		this.verify = "" + isSupervisor;
	}
	public boolean process() throws RecoverableException {
		String wfStationName =  getWayStationName();
		if(wfStationName == null){
			errorMessage = I18nMessage.getInstance().getTextMessage(strings[2]);
			return false;
		}
		// Message type 17018, with parameters in the fixed order register number, manager id,
		// manager name, supervisor flag.
		CommMessage getRevMessage = CommManager.createMessage(
				getPOSId(), wfStationName, 17018,
				new String[] { posNumber, mgrId, mgrName, verify });
		CommMessage res = null;
		try {
			res = CommManager.send(getRevMessage);
		} catch(Exception e) {
			LogFactory.getLog(strings[3]).error(
					strings[1], e);
			errorMessage = I18nMessage.getInstance().getTextMessage(strings[2]);
			return false;
		}
		// The failure payload is used as a message key and formatted with the register number. The
		// formatted text replaces the raw payload unless it begins with strings[0], in which case
		// the raw payload is kept.
		if (!res.hasSucceeded()) {
			errorMessage = new String(res.getPayload());
			String message = I18nMessage.getInstance().getTextMessage(errorMessage, new Object[] { posNumber });
			if (!message.startsWith(strings[0])) {
				errorMessage = message;
			}
			return false;
		}
		return true;
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	private static String strings[] = {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};

	// decodes the obfuscated string constants
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x64;
		}
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		// Each character is XORed with a key that cycles 63, 102, 37, 65, 100 by position.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 63; break;
				case 1: key = 102; break;
				case 2: key = 37; break;
				case 3: key = 65; break;
				default: key = 100; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
