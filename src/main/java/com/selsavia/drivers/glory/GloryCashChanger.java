/*
 * Drives a coin changer over a framed byte protocol built on the inherited write and read calls.
 * Commands go out as STX, DC1, command byte, two length characters, data and ETX, followed by an
 * XOR check byte. Amounts go out as STX, three ASCII digits and ETX, followed by the same check
 * byte. After each send, readResponse polls the device, collects data bytes into responseBuffer
 * and keeps the last status byte in lastStatus, which getDeviceStatus reports. retrieveStatistics
 * reads the examination reply into six counts by fixed offsets, while the deposit, sensor, async,
 * currency, exit and power members return fixed values or do nothing.
 */
package com.selsavia.drivers.glory;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractCashChanger;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposException;

public class GloryCashChanger extends AbstractCashChanger {

	/**
	 * Upper bound on polls without data in readResponse; at 500 ms a poll, a silent device is
	 * given about 5 s.
	 */
	private static final int MAX_TRY_RESPONSE = 10;

	/**
	 * Indices into the caller's array filled by retrieveStatistics, which therefore needs at least
	 * six entries.
	 */
	public static final int STATISTICS_YENS_500 = 0;
	public static final int STATISTICS_YENS_100 = 1;
	public static final int STATISTICS_YENS_050 = 2;
	public static final int STATISTICS_YENS_010 = 3;
	public static final int STATISTICS_YENS_005 = 4;
	public static final int STATISTICS_YENS_001 = 5;

	/**
	 * Accepted examination reply sizes in bytes: 23, 24 and 45.
	 */
	private static final int HW_RESPONSE_MODE_STD_ESPEC_LST_BYTE_NULL = 0x17,
			HW_RESPONSE_MODE_STD_ESPEC = 0x18,
			HW_RESPONSE_MODE_EXT_ESPEC = 0x2d;

	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final byte EOT = 0x04;
	private static final byte ENQ = 0x05;
	private static final byte DLE = 0x10;
	private static final byte DC1 = 0x11;

	// device status
	public static final byte STATUS_ACK = 0x06;
	public static final byte STATUS_BEL = 0x07;
	public static final byte STATUS_DC2 = 0x12;
	public static final byte STATUS_DC3 = 0x13;
	public static final byte STATUS_DC4 = 0x14;
	public static final byte STATUS_NAK = 0x15;
	public static final byte STATUS_ETB = 0x17;
	public static final byte STATUS_CAN = 0x18;
	public static final byte STATUS_SUB = 0x1A;

	private static final byte CMD_RESET = 0x30;
	private static final byte CMD_DISPENSE_AMOUNT = 0x31;
	private static final byte CMD_EXAM = 0x32;
	private static final byte CMD_RESET_ZERO = 0x33;
	private static final byte CMD_DISPENSE_COIN = 0x35;
	private static final byte CMD_TIME_SET = 0x37;
	private static final byte CMD_COLLECT = 0x38;
	private static final byte CMD_SSW_SET = 0x3A;
	private static final byte CMD_STATUS_READ = 0x3B;
	private static final byte CMD_REPLENISH = 0x3C;

	/**
	 * ORed onto a digit or nibble to give an ASCII character 0x30 to 0x3F.
	 */
	private static final byte MASK_FIRST_HALF = 0x30;
	private static final byte MASK_SECOND_HALF = 0x0F;

	/**
	 * -1 means no status known; readResponse stores each status byte received here.
	 */
	private byte lastStatus = -1;

	/**
	 * Replaced on each readResponse call, so it holds only the reply to the most recent send.
	 */
	private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

	public static boolean recoveryActive;

	/**
	 * Index 0 is the value resetStatistics compares against, 1 the key of the waiting message and
	 * 2 the log text.
	 */
	private static String[] texts = { xorText (xorChars ("")),
			xorText (xorChars ("")),
			xorText (xorChars (""))
				};

	public GloryCashChanger() {
		super();
		if (RecoverableException.counter != 0) {
			recoveryActive = !recoveryActive;
		}
	}

	/**
	 * XOR of every byte from startOffset on. Offset 1 leaves out STX but takes in ETX, so a reset
	 * frame 11 30 30 30 03 gives check byte 0x22.
	 */
	private byte xorChecksum(int startOffset, byte[] buf) {
		byte bccVal = 0;
		for (int i = startOffset; i < buf.length; i++) {
			bccVal ^= buf[i];
			if (recoveryActive) {
				break;
			}
		}
		return bccVal;
	}

	/**
	 * Sends the amount as its decimal text through dispenseCash.
	 */
	public void dispenseChange(int amount) throws JposException {
		dispenseCash(Integer.toString(amount));
	}

	/**
	 * A null amount from calculateEffectiveChangeAmount sends nothing; the platform default
	 * charset is used when no encoding is set, and any error is logged instead of thrown.
	 */
	public void dispenseCash(String cashList) throws JposException {
		try {
			String amount = calculateEffectiveChangeAmount(cashList);
			if (amount != null) {
				if (getEncodingCharSet() == null) {
					sendAmount(amount.getBytes(), waitForAckOnChange());
					if (!recoveryActive) {
						return;
					}
				}
				sendAmount(amount.getBytes(getEncodingCharSet()),
						waitForAckOnChange());
			}
		} catch (Throwable e) {
			LOG.error(texts[2], e);
		}
	}

	/**
	 * A null buffer sends a reset, a buffer equal to texts[0] sends a reset to zero, and any other
	 * value sends nothing.
	 */
	public void resetStatistics(String statisticsBuffer) throws JposException {
		if (statisticsBuffer == null) {
			sendCommand(CMD_RESET);
			if (!recoveryActive) {
				return;
			}
		}
		if (statisticsBuffer.equals(texts[0])) {
			sendCommand(CMD_RESET_ZERO);
		}
	}

	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException {
		boolean recoveryActive = GloryCashChanger.recoveryActive;
		// sendCommand already reads a reply; a second read happens only when that reply left the
		// buffer empty.
		sendCommand(CMD_EXAM);
		int cmdRespSize = responseBuffer.size();
		// Writes the raw reply and its size to standard output.
		System.out.println("" + new String(responseBuffer.toByteArray()) + "");
		System.out.println("" + cmdRespSize + "");
		if (cmdRespSize == 0) {
			readResponse(true);
			cmdRespSize = responseBuffer.size();
		}
		if (cmdRespSize == HW_RESPONSE_MODE_EXT_ESPEC
				|| cmdRespSize == HW_RESPONSE_MODE_STD_ESPEC
				|| cmdRespSize == HW_RESPONSE_MODE_STD_ESPEC_LST_BYTE_NULL) {
			lastStatus = STATUS_ACK;
			// The six counts sit in three-byte fields starting at offsets 4, 7, 10, 13, 16 and 19.
			byte[] response = responseBuffer.toByteArray();
			statisticsBuffer[STATISTICS_YENS_500] = StringHelper.cut(response,
					4, 6);
			statisticsBuffer[STATISTICS_YENS_100] = StringHelper.cut(response,
					7, 9);
			statisticsBuffer[STATISTICS_YENS_050] = StringHelper.cut(response,
					10, 12);
			statisticsBuffer[STATISTICS_YENS_010] = StringHelper.cut(response,
					13, 15);
			statisticsBuffer[STATISTICS_YENS_005] = StringHelper.cut(response,
					16, 18);
			statisticsBuffer[STATISTICS_YENS_001] = StringHelper.cut(response,
					19, 21);
			if (!recoveryActive) {
				return;
			}
			RecoverableException.counter++;
		}
		// Reached on an unexpected reply size, leaving the caller's array untouched and the status
		// unknown.
		lastStatus = -1;
	}

	private void sendCommand(byte cmd) throws JposException {
		sendCommand(cmd, null);
	}

	/**
	 * With null data the frame carries the length "00" and no payload; an IOException becomes a
	 * JposException with code 0.
	 */
	private void sendCommand(byte cmd, byte[] data) throws JposException {
		try {
			ByteArrayOutputStream cmdBuilder = new ByteArrayOutputStream();
			cmdBuilder.write(STX);
			cmdBuilder.write(DC1);
			cmdBuilder.write(cmd);
			if (data == null) {
				cmdBuilder.write(encodeLength(0));
				if (recoveryActive) {
					cmdBuilder.write(encodeLength(data.length));
					cmdBuilder.write(data);
				}
			} else {
				cmdBuilder.write(encodeLength(data.length));
				cmdBuilder.write(data);
			}
			cmdBuilder.write(ETX);
			cmdBuilder.write(xorChecksum(1, cmdBuilder.toByteArray()));
			write(cmdBuilder.toByteArray());
			readResponse(true);
		} catch (IOException e) {
			throw new JposException(0, e.getMessage());
		}
	}

	/**
	 * The amount text is zero-padded to three places, turned into ASCII digits and framed without
	 * DC1 or a length field.
	 */
	private void sendAmount(byte[] data, boolean waitForAck)
			throws JposException {
		try {
			byte[] asciiData = toAsciiDigits(ReportFormatter.setZerosOnLeft(
					new String(data), 3).getBytes());
			ByteArrayOutputStream cmdBuilder = new ByteArrayOutputStream();
			cmdBuilder.write(STX);
			cmdBuilder.write(asciiData);
			cmdBuilder.write(ETX);
			cmdBuilder.write(xorChecksum(1, cmdBuilder.toByteArray()));
			write(cmdBuilder.toByteArray());
			readResponse(waitForAck);
		} catch (IOException e) {
			throw new JposException(0, e.getMessage());
		}
	}

	/**
	 * Reads only data[0] to data[2], so the input needs at least three bytes, and ORing 0x30
	 * leaves digits that are already ASCII unchanged.
	 */
	private byte[] toAsciiDigits(byte[] data) {
		byte[] asciiDigits = new byte[3];
		for (int i = asciiDigits.length - 1, dataIndex = 2; i >= 0; i--, dataIndex--) {
			asciiDigits[i] = (byte) (MASK_FIRST_HALF | data[dataIndex]);
			if (recoveryActive) {
				break;
			}
		}
		return asciiDigits;
	}

	/**
	 * A status byte sets lastStatus and ends the wait without being stored; other positive bytes
	 * are stored and the next byte is read at once, without a sleep and without counting a try.
	 * The reply therefore ends at the first status byte or zero or negative byte after data. Bytes
	 * of 0x80 and above are negative as Java bytes and are dropped. Without waitForAck the loop
	 * stops after the first byte that is not data.
	 */
	private void readResponse(boolean waitForAck) {
		boolean recoveryActive = GloryCashChanger.recoveryActive;
		responseBuffer = new ByteArrayOutputStream();
		int tryCount = 0;
		boolean done = false;
		while (tryCount < MAX_TRY_RESPONSE && !done) {
			if (waitForAck) {
				BusinessObjectHelper.getAsynchronousUi().showMessageText(
						I18nMessage.getInstance().getTextMessage (
								texts[1]));
			}
			byte curByte = read();
			if (curByte > 0) {
				switch (curByte) {
				case STATUS_ACK:
				case STATUS_BEL:
				case STATUS_DC2:
				case STATUS_DC3:
				case STATUS_DC4:
				case STATUS_NAK:
				case STATUS_ETB:
				case STATUS_CAN:
				case STATUS_SUB:
					lastStatus = curByte;
					done = true;
					if (!recoveryActive) {
						break;
					}
					// fall through
				default:
					responseBuffer.write(curByte);
					if (!recoveryActive) {
						continue;
					}
				}
			}
			if (responseBuffer.size() > 0 || (!waitForAck && !recoveryActive)) {
				break;
			}
			// Reached only while nothing has been stored and an acknowledgement is awaited.
			ThreadHandler.sleep(getClass(), 500);
			tryCount++;
			if (recoveryActive) {
				break;
			}
		}
		// Removes the waiting message that each poll shows again.
		if (waitForAck) {
			BusinessObjectHelper.getAsynchronousUi()
					.clearMessageText();
		}
	}

	/**
	 * Low nibble goes to index 1 and the next nibble to index 0, so length 0x1A gives 0x31 0x3A;
	 * values 10 to 15 map to 0x3A to 0x3F, and bits above the low byte are lost.
	 */
	private byte[] encodeLength(int length) {
		byte[] hexAscii = new byte[2];
		for (int i = hexAscii.length - 1, shift = 0, mask = 0x0F; i >= 0; i--, shift++, mask <<= 4) {
			hexAscii[i] = (byte) (MASK_FIRST_HALF | (byte) ((length & mask) >> (4 * shift)));
			if (recoveryActive) {
				break;
			}
		}
		return hexAscii;
	}

	/**
	 * This and the following capability getters report no support.
	 */
	public boolean getCapDeposit() throws JposException {
		return false;
	}

	public boolean getCapDepositDataEvent() throws JposException {
		return false;
	}

	public boolean getCapPauseDeposit() throws JposException {
		return false;
	}

	public boolean getCapRepayDeposit() throws JposException {
		return false;
	}

	public int getDataCount() throws JposException {
		return 0;
	}

	public boolean getDataEventEnabled() throws JposException {
		return false;
	}

	public void setDataEventEnabled(boolean dataEventEnabled)
			throws JposException {
	}

	public int getDepositAmount() throws JposException {
		return 0;
	}

	public String getDepositCashList() throws JposException {
		return null;
	}

	public String getDepositCodeList() throws JposException {
		return null;
	}

	public String getDepositCounts() throws JposException {
		return null;
	}

	public int getDepositStatus() throws JposException {
		return 0;
	}

	/**
	 * The deposit operations do nothing.
	 */
	public void beginDeposit() throws JposException {

	}

	public void clearInput() throws JposException {

	}

	public void endDeposit(int success) throws JposException {

	}

	public void fixDeposit() throws JposException {

	}

	public void pauseDeposit(int control) throws JposException {

	}

	public boolean getCapDiscrepancy() throws JposException {
		return false;
	}

	public boolean getCapFullSensor() throws JposException {
		return false;
	}

	public boolean getCapNearFullSensor() throws JposException {
		return false;
	}

	public boolean getAsyncMode() throws JposException {
		return false;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {

	}

	public int getAsyncResultCode() throws JposException {
		return 0;
	}

	public int getAsyncResultCodeExtended() throws JposException {
		return 0;
	}

	public String getCurrencyCashList() throws JposException {
		return null;
	}

	public String getCurrencyCode() throws JposException {
		return null;
	}

	public void setCurrencyCode(String currencyCode) throws JposException {

	}

	public String getCurrencyCodeList() throws JposException {
		return null;
	}

	public int getCurrentExit() throws JposException {
		return 0;
	}

	public void setCurrentExit(int currentExit) throws JposException {

	}

	public int getDeviceExits() throws JposException {
		return 0;
	}

	/**
	 * Widened to int with sign, so the initial -1 stays -1 and every status byte constant is
	 * positive.
	 */
	public int getDeviceStatus() throws JposException {
		return lastStatus;
	}

	public String getExitCashList() throws JposException {
		return null;
	}

	public int getFullStatus() throws JposException {
		return 0;
	}

	/**
	 * Leaves both arrays as the caller passed them.
	 */
	public void readCashCounts(String[] denominationList, boolean[] discrepancy)
			throws JposException {

	}

	public boolean getCapStatisticsReporting() throws JposException {
		return false;
	}

	public boolean getCapUpdateStatistics() throws JposException {
		return false;
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {

	}

	public int getCapPowerReporting() throws JposException {
		return 0;
	}

	public int getPowerNotify() throws JposException {
		return 0;
	}

	public void setPowerNotify(int powerNotify) throws JposException {

	}

	public int getPowerState() throws JposException {
		return 0;
	}

	public boolean getCapEmptySensor() throws JposException {
		return false;
	}

	public boolean getCapNearEmptySensor() throws JposException {
		return false;
	}
	/**
	 * Flips a single-character string with 0x28 and returns any other length as its plain char
	 * array.
	 */
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 0x01) {
			chars[0] ^= 0x28;
		}
		return chars;
	}
	/**
	 * Same in-place XOR scheme as in the drawer driver but with its own five-value key, so index 3
	 * uses 0x65.
	 */
	private static String xorText(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			char left = chars[i];
			char right;
			switch (i % 0x05) {
			case 0x00:
				right = (char) 0x5d;
				break;
			case 0x01:
				right = (char) 0x51;
				break;
			case 0x02:
				right = (char) 0x74;
				break;
			case 0x03:
				right = (char) 0x65;
				break;
			default:
				right = (char) 0x28;
			}
			chars[i] = (char) (left ^ right);
		}
		return new String(chars).intern();
	}
}
