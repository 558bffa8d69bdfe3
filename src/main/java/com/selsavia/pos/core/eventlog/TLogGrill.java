/*
 * Reads and writes grill records (types 202, 205, 227, 228 and 230 in Tlog.createTLog) at fixed
 * offsets in the record. Each getter and setter goes through the inherited get...LogEntry and
 * addLogEntry helpers with a position and size pair. fill replays a parsed record on the
 * register's current transaction, choosing a transaction method from the record type. The ofAll
 * accessors use the same positions as the typed accessors but pass raw strings in or out. Two
 * message strings are built once at class load by the prepare pair, and only fill's fallback
 * branch uses them.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.datatypes.IRegister;

import java.math.BigDecimal;

public class TLogGrill extends Tlog {

	/**
	 * Fields lie back to back from offset 132, each position being the previous position plus its
	 * size: 132 + 14 = 146 for the quantity, and the layout ends at 473 + 1 = 474. Resizing one
	 * field without shifting every later position makes the fields overlap.
	 */
	private static final int PRODUCT_CODE_POSITION = 132;
	private static final int PRODUCT_CODE_SIZE = 14;
	private static final int QUANTITY_POSITION = 146;
	private static final int QUANTITY_SIZE = 4;
	private static final int QUANTITY_ITEMS_POSITION = 150;
	private static final int QUANTITY_ITEMS_SIZE = 4;
	private static final int PRICE_POSITION = 154;
	private static final int PRICE_SIZE = 14;
	private static final int ITEM_CODE_POSITION = 168;
	private static final int ITEM_CODE_SIZE = 150;
	private static final int SUB_ITEM_CODE_POSITION = 318;
	private static final int SUB_ITEM_CODE_SIZE = 150;
	private static final int SPECIAL_MODIFIERS_POSITION = 468;
	private static final int SPECIAL_MODIFIERS_SIZE = 4;

	private static final int OPERATION_TYPE_POSITION = 472;
	private static final int OPERATION_TYPE_SIZE = 1;
	private static final int SOLD_AFTER_TOTAL_POSITION = 473;
	private static final int SOLD_AFTER_TOTAL_SIZE = 1;

	/**
	 * Dispatches on the record type and hands this record to one method of the register's current
	 * transaction, returning its result. Any other type only logs a warning and returns null, so a
	 * caller must accept a null result.
	 */
	public Object fill(IRegister pos) {

		switch (getType()) {
		case 202:
			return pos.getCurrentTransaction().doGrillItem(this);
			
		// Types 205 and 227 share one path, where the stored product quantity chooses between the
		// two transaction calls.
		case 205:
		case 227:
			
			// a product quantity of -1 clears the choice
			if (getQtdProduct() == -1) {
				return pos.getCurrentTransaction().doClearChoice(this);
			} else {
				return pos.getCurrentTransaction().doApplyChoice(this);
			}
			
		case 228:
			return pos.getCurrentTransaction().markItemModifiedAfterTotal(this);
		
		case 230:
			return pos.getCurrentTransaction().doReplaceItemSold(this);
			
		default:
			// The warning puts the type number between the two prepared message strings.
			LOG.warn(messages[0] + getType() + messages[1]);
			return null;
		}
	}

	public BigDecimal getPrice() {
		return getBigDecimalLogEntry(PRICE_POSITION, PRICE_SIZE);
	}

	public String getProductCode() {
		return getStringLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE);
	}
	
	public int getQtdItems() {
		return getIntLogEntry(QUANTITY_ITEMS_POSITION, QUANTITY_ITEMS_SIZE);
	}

	public int getQtdProduct() {
		return getIntLogEntry(QUANTITY_POSITION, QUANTITY_SIZE);
	}
	
	public String getSubItemCode() {
		return getStringLogEntry(SUB_ITEM_CODE_POSITION, SUB_ITEM_CODE_SIZE);
	}

	public int getSpecialModifiers() {
		return getIntLogEntry(SPECIAL_MODIFIERS_POSITION, SPECIAL_MODIFIERS_SIZE);
	}

	public void setPrice(BigDecimal price) {
		addLogEntry(PRICE_POSITION, PRICE_SIZE, price);
	}

	public void setProductCode(String productCode) {
		addLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE, productCode);
	}

	/**
	 * Writes exactly the field that setProductCode writes; only the Java type passed in or out
	 * differs in the ofAll accessors below.
	 */
	public void setProductCodeofAll(String productCode) {
		addLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE, productCode);
	}

	public String getProductCodeofAll() {
		return getStringLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE);
	}

	public void setQtdItems(int qtdItems) {
		addLogEntry(QUANTITY_ITEMS_POSITION, QUANTITY_ITEMS_SIZE, qtdItems);
	}
	
	public void setQtdProduct(int qtdProduct) {
		addLogEntry(QUANTITY_POSITION, QUANTITY_SIZE, qtdProduct);
	}

	public void setQtdProductofAll(String qtdProduct) {
		addLogEntry(QUANTITY_POSITION, QUANTITY_SIZE, qtdProduct);
	}

	/**
	 * Returns the quantity field as its stored text instead of parsing it as getQtdProduct does.
	 */
	public String getQtdProductofAll() {
		return getStringLogEntry(QUANTITY_POSITION, QUANTITY_SIZE);
	}
	
	public void setSubItemCode(String subItemCode) {
		addLogEntry(SUB_ITEM_CODE_POSITION, SUB_ITEM_CODE_SIZE, subItemCode);
	}
	
	public void setSpecialModifiers(int specialModifiers) {
		addLogEntry(SPECIAL_MODIFIERS_POSITION, SPECIAL_MODIFIERS_SIZE, specialModifiers);
	}

	public void setSpecialModifiersofAll(String specialModifiers) {
		addLogEntry(SPECIAL_MODIFIERS_POSITION, SPECIAL_MODIFIERS_SIZE, specialModifiers);
	}

	public String getSpecialModifiersofAll() {
		return getStringLogEntry(SPECIAL_MODIFIERS_POSITION, SPECIAL_MODIFIERS_SIZE);
	}

	public String getItemCode() {
		return getStringLogEntry(ITEM_CODE_POSITION, ITEM_CODE_SIZE);
	}

	public void setItemCode(String itemCode) {
		addLogEntry(ITEM_CODE_POSITION, ITEM_CODE_SIZE, itemCode);
	}

	/**
	 * A stored -1 is reported as 0, so this getter never returns -1. Any other value, including 0,
	 * passes through unchanged.
	 */
	public int getOperationType() {
		
		int tmp = getIntLogEntry(OPERATION_TYPE_POSITION, OPERATION_TYPE_SIZE);
		if(tmp == -1 ) {
			return 0;
		} else {
			return tmp;
		}
	}

	public void setOperationType(int operationType) {
		addLogEntry(OPERATION_TYPE_POSITION, OPERATION_TYPE_SIZE, operationType);
	}

	public boolean getSoldAfterTotal() {
		return getBooleanLogEntry(SOLD_AFTER_TOTAL_POSITION, SOLD_AFTER_TOTAL_SIZE);
	}
	
	public String getSoldAfterTotalofAll() {
		return getStringLogEntry(SOLD_AFTER_TOTAL_POSITION, SOLD_AFTER_TOTAL_SIZE);
	}

	public void setSoldAfterTotal(boolean item_sold_after_total) {
		addLogEntry(SOLD_AFTER_TOTAL_POSITION, SOLD_AFTER_TOTAL_SIZE, item_sold_after_total);
	}

	/**
	 * Returns an empty buffer, so no field of this record contributes to the validation
	 * expression.
	 */
	public StringBuffer getTlogValidateExpression() {
		StringBuffer buffer = new StringBuffer("");
		return buffer;
	}

	/**
	 * Built during class initialization by running each string through both prepare methods. Index
	 * 0 is the prefix and index 1 the suffix of fill's warning.
	 */
	private static String[] messages = new String[] { 
		prepare(prepare("")),
		prepare(prepare("")) };

	/**
	 * The base constructor writes 0 into the header field at offset 81 unless the entry is being
	 * rebuilt.
	 */
	public TLogGrill(int type) {
		super(type);
	}

	/**
	 * Nothing is derived after parsing, because every getter reads its field from the record on
	 * each call.
	 */
	public void afterParsing() {
	}

	public void setSoldAfterTotalofAll(String soldAfterTotal) {
		addLogEntry(SOLD_AFTER_TOTAL_POSITION, SOLD_AFTER_TOTAL_SIZE, soldAfterTotal);
	}

	/**
	 * Flips the character with key 6 only when the string has exactly one character. Any other
	 * length comes back as its characters unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 6;
		return chars;
	}

	/**
	 * XORs each character in place with a key picked by its index modulo 5. For example, index 7
	 * gives 7 % 5 = 2 and key 100, and index 9 gives 4 and key 6. The result is interned, so equal
	 * results share one String instance.
	 */
	private static String prepare(char[] chars) {
		char[] arrayOfChar = chars;
		int j = chars.length;
		for (int i = 0; i < j; i++) {
			if (i % 5 == 0) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 48);
			} else if (i % 5 == 1) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 71);
			} else if (i % 5 == 2) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 100);
			} else if (i % 5 == 3) {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 24);
			} else {
				arrayOfChar[i] = (char) (arrayOfChar[i] ^ 6);
			}
		}
		return new String(arrayOfChar).intern();
	}
}
