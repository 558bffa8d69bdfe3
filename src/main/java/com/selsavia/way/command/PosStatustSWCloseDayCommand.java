package com.selsavia.way.command;

import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.way.core.WayController;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command used to send software close day data to a terminal.
 */
public class PosStatustSWCloseDayCommand implements ActionCommandInterface {

	/** POS logger instance. */
	private static Log LOG = 
		LogFactory.getLog(PosStatustSWCloseDayCommand.class);

	/** Message to send. */
	private CommMessage message;

	/** Encoded string table. */
	private static String[] STRINGS = { unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")) };
	
	/**
	 * Constructor.
	 * 
	 * @param wayId IAS router name.
	 * @param routerId Cliente router name.
	 */
	public PosStatustSWCloseDayCommand(
		final String routerId, final StringBuffer xml, final String wayId, final String wayIdPos) 
		throws MessagingException {

        message = CommManager.createMessage(
            WayController.getCurrentWayName(),
            routerId,
            19013,
            new String[] {                       
                xml == null ? STRINGS[2] : xml.toString(),
                wayId == null ? STRINGS[2] : wayId,
                wayIdPos
            });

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
			chars[0] ^= 0x1d;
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
				key = 64;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 40;
				break;
			case 3:
				key = 64;
				break;
			default:
				key = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
