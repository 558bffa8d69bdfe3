/*
 * Holds one Segment per order category under a shared key, in slots indexed by the ALL, CSO,
 * HOMEDELIVERY and MOBILEORDER constants. addSegment and replaceTimes send data to the ALL slot
 * and to the slot matching the command's order type. consolidateWith merges another instance slot
 * by slot. Static helpers map order-type names from segmentNames to those slot indices.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.newprod.core.ProductionCmd;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalSegment implements Serializable {
	
	private static final long serialVersionUID = 1410361715938403043L;

	/**
	 * The logger's class is looked up by name through classForName the first time and cached in
	 * logClass.
	 */
	final static Log LOG = 
        LogFactory.getLog(GlobalSegment.logClass == null ? 
                (GlobalSegment.logClass = classForName(decode(chars("")))) : GlobalSegment.logClass);

	/**
	 * These values index both segments and segmentNames, so they must stay within 0 to 3.
	 */
	public static int ALL = 0;
	public static int CSO = 1;
	public static int HOMEDELIVERY = 2;
	public static int MOBILEORDER = 3;

	//TODO: change this if adding more order types
	private static String[] segmentNames = new String[] {
		decode(chars("")),
        decode(chars("")),
        decode(chars("")),
        decode(chars(""))};
	
	private String key;

	/**
	 * Four slots, one for each index constant; the constructor fills every slot with a new Segment
	 * carrying the key.
	 */
	private Segment[] segments = new Segment[4];
	
	public GlobalSegment(String key) {
		setKey(key);
		for (int i=0; i<segments.length; i++) {
			segments[i] = new Segment(key);
		}
	}

	/**
	 * An index outside the array logs a warning and falls back to ALL instead of throwing; for
	 * example, 7 returns segments[0].
	 */
	public Segment getSegment(int orderType) {
		if (orderType < 0 || orderType >= segments.length) {
			LOG.warn(strings[1]);
			orderType=ALL;
		}
		return segments[orderType];
	}
	
	/**
	 * There is no range check here, unlike getSegment, so an index outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSegment(int orderType, Segment segment) {
		this.segments[orderType] = segment;
	}
	
	public String getKey() { 
		return key; 
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * ALL is always corrected. The type checks are separate ifs, so an order flagged as several
	 * types corrects each matching slot, and a null cmd or order changes only ALL.
	 */
	public void replaceTimes(ProductionCmd		cmd,
                                        Segment	segment,
                                        Segment	replaceSegment) {
		segments[ALL].replaceTimes(segment, replaceSegment);
		if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isMobileOrder()) {
			segments[MOBILEORDER].replaceTimes(segment, replaceSegment);
		}
		if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isHomeDeliveryOrder()) {
			segments[HOMEDELIVERY].replaceTimes(segment, replaceSegment);
		}
		if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isCSOOrder()) {
			segments[CSO].replaceTimes(segment, replaceSegment);
		}
	}
	
	/**
	 * The type checks form an else-if chain tested in the order home delivery, mobile, CSO, so a
	 * segment goes into ALL plus at most one typed slot.
	 */
	public void addSegment(ProductionCmd cmd, Segment segment) {
		segments[ALL].addSegment(segment);
		if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isHomeDeliveryOrder()) {
			segments[HOMEDELIVERY].addSegment(segment);
		}
		else if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isMobileOrder()) {
			segments[MOBILEORDER].addSegment(segment);
		}
		else if (cmd != null && cmd.getOrder() != null && cmd.getOrder().isCSOOrder()) {
			segments[CSO].addSegment(segment);
		}
	}
	
	/**
	 * Builds a new instance with the same key and then replaces each slot with a clone of the
	 * matching segment.
	 */
	public Object clone() {
		GlobalSegment ret = new GlobalSegment(key);
		for (int i=0; i<segments.length; i++) {
			ret.segments[i] = (Segment) segments[i].clone();
		}
		return ret;
	}
	
	/**
	 * Slot i is merged with slot i of gpsistic, read through its getSegment.
	 */
	public void consolidateWith(GlobalSegment gpsistic) {
		for (int i=0; i<segments.length; i++) {
			segments[i].consolidateWith(gpsistic.getSegment(i));
		}
	}

	/**
	 * Matches the four names ignoring case; a null name returns false.
	 */
	public static boolean isOrderTypeValid(String name) {
		boolean ret = false;
		if (name != null && 
				(segmentNames[ALL].equalsIgnoreCase(name) ||
						segmentNames[MOBILEORDER].equalsIgnoreCase(name) ||
						segmentNames[HOMEDELIVERY].equalsIgnoreCase(name) ||
						segmentNames[CSO].equalsIgnoreCase(name) )) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns the index of the first name that matches the command's order-type parameter ignoring
	 * case, or ALL when the parameter is missing or unknown; cmd must not be null.
	 */
	public static int getSOSOrderType(ProductionCmd cmd) {
		int ret = ALL;
		String orderType = (String) cmd.getParameter(strings[0]);
		if (orderType != null) {
			for (int i=0; i<segmentNames.length; i++) {
				if (segmentNames[i].equalsIgnoreCase(orderType)) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}
	
	static Class logClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so a bad name fails while LOG is
	 * being initialised.
	 */
	static Class classForName(String name) {
		Class ret = null;
		try {
			ret = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return ret;
	}

	private static String[] strings = new String[] {
			decode(chars("")),
			decode(chars(""))};

	/**
	 * A one-character input is XORed with 127 before decode runs.
	 */
	private static char[] chars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ 127);
		return c;
	}
	
	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (12, 36, 93, 98 or 127)
	 * and interns the result.
	 */
	private static String decode(char[] c) {
		for (int i = 0, simpleOderIndex = c.length; simpleOderIndex > i; i++) {
			c[i] = (char) (c[i] ^ (i % 5 != 0
					? (i % 5 != 1
							? (i % 5 != 2 ? (i % 5 != 3 ? 127 : 98) : 93) : 36)
					: 12));
		}
		return new String(c).intern();
	}

}
