/*
 * Holds sale-line records (types 1, 5, 11, 38, 39, 41 and 49 in Tlog.createTLog) at fixed offsets
 * and replays them on the register's current transaction through fill. Every accessor reads or
 * writes its field through the inherited log-entry helpers, so a getter reflects whatever the
 * record currently holds. getTlogValidateExpression joins the POS id, quantity, price, item code
 * and sequence number into one separator-delimited string.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;

import java.math.BigDecimal;

public class TLogNewSale extends Tlog {

	/**
	 * No field here claims offsets 146 to 149, and the quantity begins at 150. From 150 on the
	 * layout is contiguous: 150 + 4 = 154, and so on up to 469 + 1 = 470.
	 */
	private static final int POS_ID_POSITION = 132;
	private static final int POS_ID_SIZE = 14;

	private static final int QUANTITY_POSITION = 150;
	private static final int QUANTITY_SIZE = 4;

	private static final int PRICE_POSITION = 154;
	private static final int PRICE_SIZE = 14;

	/**
	 * getItemCode and setItemCode use these PRODUCT_CODE offsets, and no other accessor touches
	 * them.
	 */
	private static final int PRODUCT_CODE_POSITION = 168;
	private static final int PRODUCT_CODE_SIZE = 150;

	/**
	 * The sequence field is 150 characters wide, but getSeqno and setSeqno handle it as a long.
	 */
	private static final int SEQUENCE_POSITION = 318;
	private static final int SEQUENCE_SIZE = 150;

	private static final int OPERATION_TYPE_POSITION = 468;
	private static final int OPERATION_TYPE_SIZE = 1;
	private static final int SOLD_AFTER_TOTAL_POSITION = 469;
	private static final int SOLD_AFTER_TOTAL_SIZE = 1;

	/**
	 * Only types 1, 5 and 49 have a replay path, and any other type throws EventRecordException
	 * with the type number as a message argument. Tlog.createTLog also builds this class for types
	 * 11, 38, 39 and 41, so fill on those reaches the exception.
	 */
	public Object fill(IRegister pos) {

		switch (getType()) {
		case 1:
			return pos.getCurrentTransaction().doSale(this);

		case 5:
			return pos.getCurrentTransaction().doVoidItem(this);

		case 49:
			return pos.getCurrentTransaction().doPromoItem(this);

		default:
			throw new EventRecordException(messages[1], new String[] {
					messages[0], String.valueOf(getType()) });
		}

	}

	public BigDecimal getPrice() {
		return getBigDecimalLogEntry(PRICE_POSITION, PRICE_SIZE);
	}

	public String getPosId() {
		return getStringLogEntry(POS_ID_POSITION, POS_ID_SIZE);
	}

	public int getQtdItems() {
		return getIntLogEntry(QUANTITY_POSITION, QUANTITY_SIZE);
	}

	public long getSeqno() {
		return getLongLogEntry(SEQUENCE_POSITION, SEQUENCE_SIZE);
	}

	public void setPrice(BigDecimal price) {
		addLogEntry(PRICE_POSITION, PRICE_SIZE, price);
	}

	public void setPosId(String posId) {
		addLogEntry(POS_ID_POSITION, POS_ID_SIZE, posId);
	}

	public void setQtdItems(int qtdItems) {
		addLogEntry(QUANTITY_POSITION, QUANTITY_SIZE, qtdItems);
	}

	public void setSeqno(long seqno) {
		addLogEntry(SEQUENCE_POSITION, SEQUENCE_SIZE, seqno);
	}

	public String getItemCode() {
		return getStringLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE);
	}

	public void setItemCode(String itemCode) {
		addLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE, itemCode);
	}

	public int getOperationType() {
		return getIntLogEntry(OPERATION_TYPE_POSITION, OPERATION_TYPE_SIZE);
	}

	public void setOperationType(int operationType) {
		addLogEntry(OPERATION_TYPE_POSITION, OPERATION_TYPE_SIZE,
				operationType);
	}

	public boolean getSoldAfterTotal() {
		return getBooleanLogEntry(SOLD_AFTER_TOTAL_POSITION,
				SOLD_AFTER_TOTAL_SIZE);
	}

	public void setSoldAfterTotal(boolean item_sold_after_total) {
		addLogEntry(SOLD_AFTER_TOTAL_POSITION, SOLD_AFTER_TOTAL_SIZE,
				item_sold_after_total);
	}

	/**
	 * Appends values in a fixed order with a separator after each one, and the separator is
	 * appended twice after the POS id, before the quantity. Each getter reads the record afresh,
	 * so the expression reflects the fields at call time.
	 */
	public StringBuffer getTlogValidateExpression() {
		StringBuffer buffer = new StringBuffer("");
		buffer.append(getPosId());
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);
		buffer.append(getQtdItems());
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);
		buffer.append(getPrice());
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);
		buffer.append(getItemCode());
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);
		buffer.append(getSeqno());
		buffer.append(VALIDATE_EXPRESSION_SEPARATOR);

		return buffer;
	}

	/**
	 * Index 1 is the exception's message, and index 0 is its first argument, placed ahead of the
	 * type number.
	 */
	private static String[] messages = new String[] {
			prepare(prepare("")),
			prepare(prepare("")) };

	/**
	 * Each new instance writes operation type 0 right after the base constructor runs, so the
	 * field is set even if no setter is called.
	 */
	public TLogNewSale(int type) {
		super(type);
		setOperationType(0);
	}

	public void afterParsing() {
	}

	/**
	 * A one-character string is flipped with key 0x45; strings of any other length pass through as
	 * their characters.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x45;
		return chars;
	}

	/**
	 * Each character is XORed in place by the key for its index modulo 5: index 3 uses key 5, and
	 * index 5 wraps back to key 99. The result is interned.
	 */
	private static String prepare(char[] chars) {
		char[] arrayOfChar = chars;
		int j = chars.length;
		for (int i = 0; i < j; i++) {
			if (i % 5 == 0) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 99);
			} else if (i % 5 == 1) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 23);
			} else if (i % 5 == 2) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 118);
			} else if (i % 5 == 3) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 5);
			} else {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 69);
			}
		}
		return new String(arrayOfChar).intern();
	}

}
