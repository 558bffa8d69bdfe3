/*
 * Builds an Order from an XML order element: start creates the order and fills it from the
 * element's attributes, child appends item results to its item list, value sets its
 * chronological-order string, and end hands the finished order back. handlerFor routes nested tags
 * to this same handler, a CustomInfoHandler bound to the current order, or a new ItemHandler.
 * currentOrder is the shared state, so start must run before child, value or
 * createCustomInfoHandler. Tag and attribute names come by index from the static strings table.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractCustomInfoHandler;
import com.selsavia.arch.util.xml.handlers.AbstractItemHandler;
import com.selsavia.arch.util.xml.handlers.AbstractOrderHandler;

import java.math.BigDecimal;

public class OrderHandler extends AbstractOrderHandler {
	private static final BigDecimal ZERO = new BigDecimal(""); 
	
	/**
	 * Replaced on each start of the order tag, so one handler holds one order at a time.
	 */
	private Order currentOrder;

	public void start(String elementName, LightXmlParser.Attributes attributes) {
		if (strings[2].equals(elementName)){
			currentOrder = (Order) createOrder();
			fillOrderAttributes(currentOrder, attributes);
		}
	}

	public void child(String tag, Object child) {
		if (strings[0].equals(tag)) {
			currentOrder.getItems().add(child);
		}
	}

	/**
	 * Only a null element name yields the built order; every named element returns null.
	 */
	public Object end(String elementName) {
		if (elementName == null) {
			return currentOrder; 
		}
		return null;
	}

	public void value(String tag, LightXmlParser.Attributes attrs, char[] cdata, int start,
			int length) {
		if (strings[14].equals(tag)) {
			currentOrder.setChronologicalOrderStr(new String(cdata, start, length));
		}
	}
	
	public LightXmlHandler handlerFor(String tag) {
		if (strings[2].equals(tag)){
			return createOrderHandler();
		} else if (strings[1].equals(tag)) {				
			return createCustomInfoHandler();
		} else if (strings[0].equals(tag)) {
			return createItemHandler();
		}
		return null;
	}

	protected Object createOrder() {
		return new Order();
	}

	/**
	 * Returning this means a nested order tag reuses this handler and its start call replaces
	 * currentOrder.
	 */
	protected AbstractOrderHandler createOrderHandler() {
		return this;
	}

	protected AbstractItemHandler createItemHandler() {
		return new ItemHandler();
	}

	protected AbstractCustomInfoHandler createCustomInfoHandler() {
		return new CustomInfoHandler(currentOrder);
	}

	/**
	 * Side is the only string read with false as the third toStr argument.
	 */
	protected void fillOrderAttributes(Object order, LightXmlParser.Attributes attributes) {
		Order ord = (Order) order;
		ord.setTimestamp(toStr(attributes, strings[9], true));
		ord.setBusinessDay(toStr(attributes, strings[8], true));
		ord.setSaleType(toInt(attributes, strings[13]));
		ord.setKey(toStr(attributes, strings[4], true));
		ord.setMajor(toInt(attributes, strings[7]));
		ord.setMinor(toInt(attributes, strings[10]));
		ord.setSide(toStr(attributes, strings[3], false));		
		ord.setBooth(toInt(attributes, strings[12]));
		ord.setTotalAmount(toDecimal(attributes, strings[5], ZERO));
		ord.setTotalTax(toDecimal(attributes, strings[6], ZERO));
        ord.setStatus(toInt(attributes, strings[11]));
	}

	/**
	 * Built once at class load, each entry passed through toChars and then fromChars.
	 */
	private static String[] strings = {fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars(""))};

	/**
	 * Only a one-character input is changed, its single char XORed with 0x66.
	 */
	private static char[] toChars(String in) {
		char[] chars = in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x66;
		}
		return chars;
	}

	private static String fromChars(char[] ca) {
		for (int i = 0, l = ca.length; i < l; i++) {
			char c = ca[i];
			// The key cycles with position mod 5, so index 7 gives 7 % 5 = 2 and uses 0x24.
			switch (i % 5) {
			case 0:
				c ^= 0x2C;
				break;
			case 1:
				c ^= 0x17;
				break;
			case 2:
				c ^= 0x24;
				break;
			case 3:
				c ^= 0x43;
				break;
			default:
				c ^= 0x66;
			} 
			ca[i] = c;
		}
		return new String(ca).intern();
	}

}
