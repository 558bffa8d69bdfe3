package com.selsavia.way.command;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.way.core.WayController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command used to send current software open day id to a terminal.
 */
public class PosStatusSWOpenDayCommand implements ActionCommandInterface {

	/** POS logger instance. */
	private static Log LOG = 
		LogFactory.getLog(PosStatusSWOpenDayCommand.class);

	/** Message to send. */
	private CommMessage message;

	/** Encoded string table. */
	private static String[] STRINGS = { unmask(toChars("")),
			unmask(toChars("")) };
	
	/**
	 * Constructor.
	 * 
	 * @param wayId IAS router name.
	 * @param routerId Cliente router name.
	 */
	public PosStatusSWOpenDayCommand(
		final String routerId, final String data, final String wayId) 
		throws MessagingException {


        message = CommManager.createMessage(
            WayController.getCurrentWayName(),
            routerId,
            19011,
            new String[] {                       
                Integer.toString(wayId.length())
            },
            UTF8Converter.stringToUTF8(wayId + data));
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean process() {
            LOG.debug(STRINGS[0]);
            try {
                CommMessage incomingMessage = CommManager.send(message);

                return incomingMessage.hasSucceeded();
            } catch (Throwable e) {
                LOG.error(STRINGS[1], e);
            }

            return false;
	}

	/**
	 * Converts an encoded string table entry to its characters.
	 */
	private static char[] toChars(final String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x28;
		}
		return chars;
	}

	/**
	 * Decodes the given characters with a rotating XOR key.
	 */
	private static String unmask(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 40;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
