/*
 * Sends a message of type 1010 through sendToFirstAvailableMember, with the given XML as a UTF-8
 * payload, and retries once to a second destination if the first attempt fails or throws. A reply
 * counts as success when it reports success or when its first parameter is non-empty. After a
 * success, getPrinter returns the reply's sender id unless KvsBumpBarButtonCommand.flag is set.
 * The static initialiser decodes, through chars and text, the destination ids, a log text and the
 * logger's class name.
 */
package com.selsavia.arch.services.kvs.main.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KvsPrintPressedCommand implements ActionCommandInterface {

	private final CommMessage outgoingMessage;
	/**
	 * Stays null until process() runs, and is reset to null after a failure or when the flag is
	 * set.
	 */
	private String printer;

	public KvsPrintPressedCommand(String source, String xml) throws MessagingException {
		// The encoded array is already filled when this runs, because static initialisation
		// finishes before any instance exists. The message has a single empty-string parameter.
		outgoingMessage = CommManager.createMessage(source, encoded[0],
				1010, new String[] { "" }, UTF8Converter
						.stringToUTF8(xml));
	}

	public boolean process() throws RecoverableException {
		boolean result;
		CommMessage resultMessage = null;
		try {
			resultMessage = CommManager.sendToFirstAvailableMember(outgoingMessage);
			// For example, a reply that reports failure but has "x" as parameter 0 still counts as
			// success.
			result = resultMessage.hasSucceeded() ? true : (!resultMessage
					.getParameterAsString(0).equals("")) ? true : false;
		} catch (MessagingException e) {
			result = false;
			// Only the first attempt's MessagingException is caught here. An exception from the
			// retry below propagates to the caller.
			LOG.debug(encoded[2]);
		}
		if (!result) {
			resultMessage = CommManager.sendToFirstAvailableMember(outgoingMessage
					.changeDestinationId(encoded[1]));
			result = resultMessage.hasSucceeded() ? true
					: (!resultMessage.getParameterAsString(0).equals("")) ? true
							: false;
		}
		// When result is true, resultMessage is non-null, because it comes from whichever attempt
		// succeeded.
		if ((result)
				&& (!KvsBumpBarButtonCommand.flag)) {
			printer = resultMessage.getSenderId();
		} else {
			printer = null;
		}
		return result;
	}

	public String getPrinter() {
		return printer;
	}

	private static final Log LOG;
	/**
	 * This initializer runs before the static block below, so LOG's class name can be decoded with
	 * the same helpers.
	 */
	private static String[] encoded = { text(chars("")),
			text(chars("")),
			text(chars("")) };
	static Class classRef;
	static {
		// classRef has no other assignment before this block, so classFor runs exactly once here
		// and caches the class.
		LOG = LogFactory.getLog(classRef == null
				? (classRef = classFor(text(chars(""))))
				: classRef);
	}

	static Class classFor(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex1) {
			// The checked exception becomes an Error, so a missing class makes class
			// initialisation fail.
			throw new NoClassDefFoundError(ex1.getMessage());
		}
	}

	// First stage of decoding the string constants.
	private static char[] chars(String str) {
		char[] result = str.toCharArray();
		if (result.length == 1) {
			// Only one-character strings are altered here. Longer or empty strings pass through
			// unchanged to text.
			result[0] ^= 0x5a;
		}
		return result;
	}

	// Second stage of decoding the string constants: XOR with a five-char key.
	private static String text(char[] cs) {
		int length = cs.length;
		char[] chars = cs;
		for (int i = 0; i < length; i++) {
			char xor;
			// The key repeats by position: for example, index 7 gives 7 % 5 = 2, so it is XORed
			// with 'r'.
			switch (i % 5) {
			case 1:
				xor = '?';
				break;
			case 2:
				xor = 'r';
				break;
			case 3:
				xor = 'I';
				break;
			case 4:
				xor = 'Z';
				break;
			default:
				xor = 'H';
			}
			// This changes the array from chars in place. That array is a fresh copy made by
			// toCharArray.
			chars[i] ^= xor;
		}
		return new String(chars).intern();
	}
}
