/*
 * Sends a request of kind 1014 for one order to the current pod's queue and copies the production
 * values from a successful reply into the transaction. Only one attempt is made, and a failed
 * reply or messaging error yields false and leaves the transaction unchanged.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.newtransaction.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessTandemCommand extends BaseCommand {
	
	private Log log = LogFactory.getLog(ProcessTandemCommand.class);
	private final Transaction transaction;
	private final CommMessage outgoingMessage;
	public ProcessTandemCommand(Transaction transaction) throws MessagingException {
		this.transaction = transaction; 
		// The transaction must be non-null, since its order key is read here.
		outgoingMessage = CommManager.createMessage(getPOSId(), COMND_NM, 1014, new String[] {transaction.getOrderKey()});
	}

	@Override
	public boolean process() throws RecoverableException {
		
		try {
			CommMessage incoming;
			String queueName = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
			incoming = CommManager.sendToFirstAvailableMember(outgoingMessage, queueName);
			if (incoming.hasSucceeded()) {
				// Reply parameters 0, 1 and 3 hold major, minor and production side, and parameter
				// 2 is not read. Unlike the store command, a blank production side is passed
				// through as is.
				int major = incoming.getParameterAsInt(0);
				int minor = incoming.getParameterAsInt(1);
				String prodSide = incoming.getParameterAsString(3);
				transaction.updateProductionValues(major, minor, prodSide);
				return true;
			}
			log.warn(strings[2]);
			return false;
		} catch (MessagingException me) {
			// The error is logged with its stack trace and control falls through to the final
			// return false.
			log.error(me.getMessage(), me);
		}
		return false;
	}
	
	private static final String[] strings = new String[]{
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/**
	 * Declared after strings so the table is filled before it is read during class initialization.
	 */
	private static final String COMND_NM = strings[1]; 

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x26;
		}
		return chars;
	}

	// XOR-decodes an entry of the string table
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 68;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 18;
				break;
			default:
				key = 38;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
