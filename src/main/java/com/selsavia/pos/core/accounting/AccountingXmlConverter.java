/*
 * Writes accounting data into an XMLString: the cash operator sessions of one or more cash flows,
 * and several product-mix reports (pmix, hourly sales, day partitioning, product table). The
 * public methods take interface-typed arrays and narrow them to the concrete ProductMix type
 * through castPmix before delegating to ProductMix's nested structures. The hourly-sales report
 * needs a day partitioning object, and addDayPartitioningXml both writes one and returns it for
 * that later call. Message texts come from the strings table, which is built once when the class
 * is initialised.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.ICashOperatorSession;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.util.xml.XMLString;

import java.util.LinkedList;
import java.util.List;

public final class AccountingXmlConverter {

	/**
	 * Collects the sessions of every flow, in flow order, into one list and writes them in a
	 * single call. The target array is typed CashOperatorSession, so toArray throws
	 * ArrayStoreException for any other session implementation; an empty flow array writes an
	 * empty array.
	 */
	public static void addCashXml(XMLString xml, ICashFlow[] cashFlow) {
		List<ICashOperatorSession> operatorSessions = new LinkedList<ICashOperatorSession>();

		for (ICashFlow flow : cashFlow) {
			for (ICashOperatorSession os : flow.getOperatorSessions()) {
				operatorSessions.add(os);
			}

		}

		CashOperatorSession.toXML(xml, operatorSessions
				.toArray(new CashOperatorSession[operatorSessions.size()]));

	}

	/**
	 * Used by Cash.toXML: writes through the array overload with this one flow, then also asks
	 * each of its sessions to write itself.
	 */
	static void addCashXml(XMLString xml, Cash cash) {
		AccountingXmlConverter.addCashXml(xml, new Cash[] { cash });

		for (ICashOperatorSession operatorSession : cash.getOperatorSessions()) {
			((CashOperatorSession) operatorSession).toXML(xml);
		}
	}

	public static void addPmixXml(XMLString xml, IProductMix[] iProductMix) {
		ProductMix.PmixStructure.toXML(xml, castPmix(iProductMix));
	}

	public static void addHourlySalesXml(XMLString xml,
			IProductMix[] iProductMix, Object dayPartitioning) {
		ProductMix.HsalesStructure.toXML(xml, castPmix(iProductMix),
				(ProductMix.HsalesDayPartitioning) dayPartitioning);
	}

	/**
	 * The partitioning is returned as Object so callers need not see the nested ProductMix type;
	 * pass it back unchanged to addHourlySalesXml, whose cast expects exactly this type.
	 */
	public static Object addDayPartitioningXml(XMLString xml,
			IProductMix[] iProductMix) {
		ProductMix.HsalesDayPartitioning dayPartitioning = ProductMix.HsalesDayPartitioning
				.createDayPartitioning(castPmix(iProductMix));
		dayPartitioning.toXML(xml);
		return dayPartitioning;
	}

	public static void addProductTable(XMLString xml,
			IProductMix[] iProductMix) {
		ProductMix.ProductTableStructure.toXML(xml, castPmix(iProductMix));
	}

	/**
	 * System.arraycopy checks every element against ProductMix; the first element of another type
	 * raises ArrayStoreException, which is turned into an Error whose message ends with the class
	 * name from productMixClass(). A null array fails with NullPointerException on length.
	 */
	private static ProductMix[] castPmix(IProductMix[] iProductMix) {
		ProductMix[] result = new ProductMix[iProductMix.length];

		try {
			System.arraycopy(iProductMix, 0, result, 0, iProductMix.length);
		} catch (ArrayStoreException e) {
			throw new Error(strings[1] + productMixClass().getName());
		}

		return result;
	}

	/**
	 * Filled on first use by productMixClass(), which only runs when castPmix meets a wrong
	 * element.
	 */
	static Class productMixClass;

	private static Class productMixClass() {
		if (productMixClass == null) {
			productMixClass = AccountingXmlConverter.loadClass(strings[0]);
		}
		return productMixClass;
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the lazy
	 * lookup needs no throws clause.
	 */
	static Class loadClass(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Index 0 is the class name handed to loadClass and index 1 the prefix of the castPmix error;
	 * reordering entries changes both call sites.
	 */
	private static String[] strings = {
			decodeText(decodeChars("")),
			decodeText(decodeChars("")) };

	// Reverses the obfuscation applied to the string constants.
	private static char[] decodeChars(java.lang.String data) {
		char[] characters = data.toCharArray();
		// Only a one-character array gets its single character flipped here; any other length,
		// including empty, is returned unchanged.
		if (characters.length == 1) {
			characters[0] = (char) (characters[0] ^ 73);
		}
		return characters;
	}

	private static String decodeText(char[] data) {
		char[] initial = data;
		int n = initial.length;
		char[] processed = initial;
		char[] chars = processed;
		// Each character is XORed in place with one of five keys picked by its index modulo 5, so
		// applying the same loop twice restores the input; the result is interned.
		for (int i = 0; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 7;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
