/*
 * Holds a log message record (date, time, message text and a details buffer) and converts it to
 * and from a flat binary record. getBytes and setBytes(DataInput) must keep the same four-field
 * order, and getPrimaryKey and getTableName tell the store where the record goes. Reading stops
 * cleanly at end of input, so callers can loop until setBytes returns false.
 */
package com.selsavia.arch.persistence;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BELogMessageDataBean implements Serializable, FlatFileRegister {
	/**
	 * The logger class is looked up by the name in strings[3] on first construction and cached in
	 * the static field.
	 */
	private Log log = LogFactory.getLog(BELogMessageDataBean.timeOrderDataBeanClass == null ? (BELogMessageDataBean.timeOrderDataBeanClass = BELogMessageDataBean.loadClass(BELogMessageDataBean.strings[3])) : BELogMessageDataBean.timeOrderDataBeanClass);

	private String date;

	private String time;

	private String message;

	private StringBuffer details;
	static Class timeOrderDataBeanClass;
	private static String[] strings = new String[] { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };

	public byte[] getBytes() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);

		try {
			ds.writeUTF(this.date);
			ds.writeUTF(this.time);
			ds.writeUTF(this.message);
			// details must be set before this call; a null buffer throws NullPointerException
			// here, which the IOException handler does not catch.
			ds.writeUTF(this.details.toString());
			ds.flush();

			return bs.toByteArray();
		} catch (IOException e) {
			this.log.fatal(BELogMessageDataBean.strings[0], e);
		}

		return null;
	}

	public void setBytes(byte[] objBytes) {
		throw new RuntimeException(BELogMessageDataBean.strings[1]);
	}

	public boolean setBytes(DataInput ds) {
		try {
			this.date = ds.readUTF();
			this.time = ds.readUTF();
			this.message = ds.readUTF();
			// The read text is wrapped in a new buffer, so any earlier buffer given to setDetails
			// is no longer referenced.
			this.details = new StringBuffer(ds.readUTF());

			return true;
		} catch (EOFException e) {
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			this.log.fatal(BELogMessageDataBean.strings[2], e);
		}

		return false;
	}

	public String getTableName() {
		return BELogMessageDataBean.strings[4];
	}

	/**
	 * The key is date plus time only, so two messages with the same date and time get the same
	 * key.
	 */
	public String getPrimaryKey() {
		return new StringBuffer().append(this.date).append(this.time).toString();
	}

	public String getDate() {
		return this.date;
	}

	/**
	 * Returns the bean's own buffer, so appending to it changes what the next getBytes writes.
	 */
	public StringBuffer getDetails() {
		return this.details;
	}

	public String getMessage() {
		return this.message;
	}

	public String getTime() {
		return this.time;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDetails(StringBuffer details) {
		this.details = details;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(String time) {
		this.time = time;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A one-character string is XORed once here before decrypt; longer strings pass through
	 * unchanged.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] = ((char) (chars[0] ^ 26));
		}

		return chars;
	}

	// Decodes a string XOR-masked with a repeating five-value key.
	private static String decrypt(char[] chars) {
		char[] result = chars;
		int length = chars.length;
		int i;
		for (i = 0; length > i; i += 1) {
			char c = result[i];
			switch (i % 5) {
			case 0:
				c = ((char) (c ^ 39));
				break;
			case 1:
				c = ((char) (c ^ 20));
				break;
			case 2:
				c = ((char) (c ^ 30));
				break;
			case 3:
				c = ((char) (c ^ 77));
				break;
			default:
				c = ((char) (c ^ 26));
			}

			result[i] = c;
		}

		return new String(result).intern();
	}
}
