package com.selsavia.way.command;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements the functionality of a command that signals all
 * registered POSs to update their clocks.
 */
public class CodUpdateDateTime extends AbstractActionCommandWay {

	/** POS logger instance. */
	private static final Log LOG = LogFactory
			.getLog(PosUpdateDateTime.class);

	/** List of ids of POS that failed the operation. */
	private List failedIds = new ArrayList();

	/** List of reasons why POS failed to update their clocks. */
	private List failedReasons = new ArrayList();

	/** List of POS that succeeded in updating their clocks. */
	private List succeededIds = new ArrayList();

	/** Encoded string table. */
	private static final String[] STRINGS = { unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
			unmask(toChars("")), unmask(toChars("")) };

	/**
	 * {@inheritDoc}
	 */
	public boolean process() {

		// Getting the list of POS's id from cfg.
		String codId = StoreDB.getInstance().getConfiguration().getParameter(
				STRINGS[4], STRINGS[5]);
		if (codId == null || codId.equals("")) {
			return true;
		}

		// Setting up a list of codIds.
		String[] codIds = new String[codId.length() / 10 + 1];
		for (int i = 0; i < codIds.length; i++) {
			if (codIds.length < (10 * i) + 10) {
				codIds[i] = codId.substring(10 * i, (10 * i) + 9);
			} else {
				codIds[i] = codId.substring(10 * i, (10 * i) + 10);
			}
		}

		// Sends command to each POS.
		for (int i = 0; i < codIds.length; i++) {

			// Peel Pos Id from string.
			String posId = codIds[i].substring(0, 7);

			CommMessage message = null;
			CommMessage incomingMessage = null;

			try {

				// Getting current date and time.
				String dateTimeString = DateWrapper.formatDate(STRINGS[3],
						new Date());

				int year = new Integer(dateTimeString.substring(0, 4))
						.intValue();
				int lowYear = year % 256;
				int highYear = year / 256;

				int month = new Integer(dateTimeString.substring(4, 6))
						.intValue();
				int day = new Integer(dateTimeString.substring(6, 8))
						.intValue();
				int hour = new Integer(dateTimeString.substring(8, 10))
						.intValue();
				int minute = new Integer(dateTimeString.substring(10, 12))
						.intValue();
				int second = new Integer(dateTimeString.substring(12, 14))
						.intValue();

				// Format outgoing payload.
				byte buf[] = new byte[20];
				for (int j = 0; j < 20; j++) {
					buf[j] = 0;
				}

				buf[4] = (byte) lowYear;
				buf[5] = (byte) highYear;
				buf[6] = (byte) month;
				buf[10] = (byte) day;
				buf[12] = (byte) hour;
				buf[14] = (byte) minute;
				buf[16] = (byte) second;

				message = CommManager.createMessage(getWayId(),
						posId, 51111,
						new String[] {}, buf);

				// Send message payload.
				incomingMessage = CommManager.send(message);

				// POS succeeded in updating clock.
				if (incomingMessage.hasSucceeded()) {
					succeededIds.add(posId);
				} else {
					failedIds.add(posId);
					failedReasons.add(UTF8Converter
							.utf8ToString(incomingMessage.getPayload()));
				}

			} catch (Throwable e) {
				try {
					failedIds.add(posId);
					failedReasons.add(e.getMessage());
					LOG.error(STRINGS[1] + posId
							+ STRINGS[0] + e.getMessage());
				} catch (Exception ex) {
					LOG.error(STRINGS[2], ex);
				}
			}
		}

		return (failedIds.size() == 0 ? true : false);
	}

	/**
	 * Returns the list of POSs that succeeded this operation.
	 */
	public List getSucceededList() {
		return succeededIds;
	}

	/**
	 * Getter method. Retrieves the list of POSs ids that failed this operation.
	 */
	public List getFailedIds() {
		return failedIds;
	}

	/**
	 * Getter method. Retrieves the list of reasons why POSs failed this
	 * operation.
	 */
	public List getFailedReasons() {
		return failedReasons;
	}

	/**
	 * Converts an encoded string table entry to its characters.
	 */
	private static char[] toChars(final String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x57;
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
				key = 29;
				break;
			case 1:
				key = 69;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
