/*
 * Holds one item's quantity record (date, time, item code and five counters) and converts it to
 * and from a flat binary record for a flat-file store. getBytes writes the fields in a fixed
 * order, and setBytes(DataInput) must read them back in that same order; changing one side alone
 * corrupts every stored record. getPrimaryKey and getTableName tell the store where a record goes,
 * and addQty merges counters from another record.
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

public class BELogDataBean implements Serializable, FlatFileRegister {
	/**
	 * The logger class is loaded by name from strings[4] on first construction and cached in the
	 * static field; a failed lookup throws NoClassDefFoundError from the constructor.
	 */
	private Log log = LogFactory.getLog(BELogDataBean.timeOrderDataBeanClass == null ? (BELogDataBean.timeOrderDataBeanClass = BELogDataBean.loadClass(BELogDataBean.strings[4])) : BELogDataBean.timeOrderDataBeanClass);

	private String date;

	private String time;

	private String itemCode;

	private String itemName;

	private int qtyOrder;

	private int qtyAnti;

	private int qtyBlock;

	private int qtyWaste;

	private int qtyModi;
	static Class timeOrderDataBeanClass;
	/**
	 * Decoded once at class initialization; slot 0 is returned by getTableName, slots 1 to 3 are
	 * log and exception messages, and slot 4 is the logger class name.
	 */
	private static String[] strings = new String[] { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")) };

	/**
	 * itemName is not written. A null string field makes writeUTF throw NullPointerException,
	 * which is not caught, while an IOException such as a string over 65535 encoded bytes is
	 * logged and gives null.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);

		try {
			ds.writeUTF(this.date);
			ds.writeUTF(this.time);
			ds.writeUTF(this.itemCode);
			ds.writeInt(this.qtyOrder);
			ds.writeInt(this.qtyAnti);
			ds.writeInt(this.qtyBlock);
			ds.writeInt(this.qtyWaste);
			ds.writeInt(this.qtyModi);
			ds.flush();

			return bs.toByteArray();
		} catch (IOException e) {
			this.log.fatal(BELogDataBean.strings[1], e);
		}

		return null;
	}

	public void setBytes(byte[] objBytes) {
		throw new RuntimeException(BELogDataBean.strings[3]);
	}

	/**
	 * Fields read before a failure keep their new values. End of input gives false without
	 * logging, so callers can read records until false; itemName is never restored.
	 */
	public boolean setBytes(DataInput ds) {
		try {
			this.date = ds.readUTF();
			this.time = ds.readUTF();
			this.itemCode = ds.readUTF();
			this.qtyOrder = ds.readInt();
			this.qtyAnti = ds.readInt();
			this.qtyBlock = ds.readInt();
			this.qtyWaste = ds.readInt();
			this.qtyModi = ds.readInt();

			return true;
		} catch (EOFException e) {
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			this.log.fatal(BELogDataBean.strings[2], e);
		}

		return false;
	}

	public String getTableName() {
		return BELogDataBean.strings[0];
	}

	/**
	 * No separators: date "d1", time "t1" and item "A7" give "d1t1A7", and a null part appears as
	 * "null".
	 */
	public String getPrimaryKey() {
		return new StringBuffer().append(this.date).append(this.time).append(this.itemCode).toString();
	}

	public String getDate() {
		return this.date;
	}

	public String getTime() {
		return this.time;
	}

	public void setDate(String data) {
		this.date = data;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getItemCode() {
		return this.itemCode;
	}

	public String getItemName() {
		return this.itemName;
	}

	public int getQtyAnti() {
		return this.qtyAnti;
	}

	public int getQtyBlock() {
		return this.qtyBlock;
	}

	public int getQtyModi() {
		return this.qtyModi;
	}

	public int getQtyOrder() {
		return this.qtyOrder;
	}

	public int getQtyWaste() {
		return this.qtyWaste;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setQtyAnti(int qtyAnti) {
		this.qtyAnti = qtyAnti;
	}

	public void setQtyBlock(int qtyBlock) {
		this.qtyBlock = qtyBlock;
	}

	public void setQtyModi(int qtyModi) {
		this.qtyModi = qtyModi;
	}

	public void setQtyOrder(int qtyOrder) {
		this.qtyOrder = qtyOrder;
	}

	public void setQtyWaste(int qtyWaste) {
		this.qtyWaste = qtyWaste;
	}

	/**
	 * Only the five counters are added, identity fields stay as they are, and a sum past
	 * Integer.MAX_VALUE wraps to a negative value.
	 */
	public void addQty(BELogDataBean tod) {
		this.qtyAnti += tod.getQtyAnti();
		this.qtyBlock += tod.getQtyBlock();
		this.qtyModi += tod.getQtyModi();
		this.qtyOrder += tod.getQtyOrder();
		this.qtyWaste += tod.getQtyWaste();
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
			chars[0] = ((char) (chars[0] ^ 107));
		}

		return chars;
	}

	// Decodes a string XOR-masked with a repeating five-value key.
	private static String decrypt(char[] chars) {
		// The given array is rewritten in place; index i takes key slot i % 5, so index 7 uses the
		// case-2 value.
		char[] result = chars;
		int length = chars.length;
		int i;
		for (i = 0; length > i; i += 1) {
			char c = result[i];
			switch (i % 5) {
			case 0:
				c = ((char) (c ^ 42));
				break;
			case 1:
				c = ((char) (c ^ 124));
				break;
			case 2:
				c = ((char) (c ^ 34));
				break;
			case 3:
				c = ((char) (c ^ 88));
				break;
			default:
				c = ((char) (c ^ 107));
			}

			result[i] = c;
		}

		return new String(result).intern();
	}
}
