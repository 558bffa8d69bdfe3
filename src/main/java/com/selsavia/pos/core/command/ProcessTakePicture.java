/*
 * Asks the production side to store a picture for an order and reports whether it was accepted.
 * The constructor builds one request of kind 15011 carrying the order key and picture, and process
 * sends that same message to the pod's queue up to three times, returning true on the first
 * successful reply.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.core.SessionFinder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessTakePicture extends BaseCommand {
	
	private Log log = LogFactory.getLog(ProcessGetPicture.class);
	private final CommMessage outgoingMessage;
	private String alias = null;
	public ProcessTakePicture(String orderKey, String alias, String picture) throws MessagingException {
		this.alias = alias;
		// Parameter 0 is the order key, which the retry and failure logs read back.
		outgoingMessage = CommManager.createMessage(getPOSId(), COMND_NM, 15011, new String[] {orderKey, picture});
	}
	
	@Override
	public boolean process() throws RecoverableException {
		CommMessage incoming;
		// The target queue is the short name of the current register's pod, so a session with a
		// register must exist when process runs.
		String queueName = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
		for (int attempt = 0; attempt < 3; attempt ++) {
			try {
				incoming = CommManager.sendToFirstAvailableMember(outgoingMessage, queueName);
				if (incoming.hasSucceeded()) {
					return true;
				}
				log.warn(strings[3] + outgoingMessage.getParameterAsString(0) + strings[4] + attempt);
			} catch (MessagingException me) {
				// A messaging failure ends the loop at once with no further attempts, unlike an
				// unsuccessful reply.
				log.error(strings[0] + me.getMessage() + strings[1] + attempt);
				return false;
			}
			
			// Pauses 200 ms after each failed reply, including the third, so three failures cost
			// about 600 ms of sleeping; an interrupt is swallowed.
			try { Thread.sleep(200);} catch (Exception e) {}
		}
		log.error(strings[2] + outgoingMessage.getParameterAsString(0) + strings[5]);
		return false;
	}

	private static final String[] strings = new String[]{
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};
	
	/**
	 * Must stay below the strings table, because static fields initialize in textual order and an
	 * earlier placement would read a null array.
	 */
	private static final String COMND_NM = strings[6];  

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	// XOR-decodes an entry of the string table
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 37;
				break;
			case 1:
				key = 75;
				break;
			case 2:
				key = 28;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
