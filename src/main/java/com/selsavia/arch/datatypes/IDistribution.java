package com.selsavia.arch.datatypes;

import java.util.BitSet;

/**
 * Implemented by objects that support distribution points. Each distribution point
 * is represented by a bit in a bit set. This allow the client or server side to
 * easily parse or construct the information. First and foremost, current
 * distribution points are defined as a fixed collection that must be known in
 * advance by both sides. Plus, it is represented as integer numeric ID in the
 * the protocol, avoiding extra substitutions and lookup tables.
 *
 */
public interface IDistribution
{
	// Identify the bits in the bitset according to point of distribution
	public final static int FRONT_COUNTER = 0;

	/**
	 * Bit indexes for distribution points. POINT lists their names in the same order, so
	 * POINT[DRIVE_THRU] is "DRIVE_THRU".
	 */
	public final static int DRIVE_THRU = 1;

	public final static int WALK_THRU = 2;

	public final static int DELIVERY = 3;

	public final static int COLDKIOSK = 4;

	public final static int MCCAFE = 5;

	public final static int MCEXPRESS = 6;

	public final static int COLDKIOSK_DRINK = 7;

	public final static int CSO = 8;

	public final static int HOT = 9;

	/**
	 * ALL is a bit of its own at index 10, not a mask over the other bits.
	 */
	public final static int ALL = 10;

	public final static int PICKUP = 11;
	
	/**
	 * Entry i names bit i. A new point needs its name added at the position that matches its
	 * number.
	 */
	public final static String[] POINT = { "FRONT_COUNTER", "DRIVE_THRU", "WALK_THRU", "DELIVERY", "COLDKIOSK",
			                               "MCCAFE", "MCEXPRESS", "COLDKIOSK_DRINK", "CSO", "HOT", "ALL", "PICKUP" };

	// Identify the bits in the bitset according to brand
	public final static int MCDONALDS = 0;

	/**
	 * Brand bits are numbered separately, starting again from 0, and BRAND names them in the same
	 * order.
	 */
	public final static int BOSTON_MARKET = 1;

	public final static int CHIPOTLE = 2;

	public final static String[] BRAND = { "MCDONALDS", "BOSTON_MARKET", "CHIPOTLE" };


	/**
	 * Gets the distribution point bitset for this object
	 *
	 */
	BitSet getPoint();
	
	/**
	 * Gets the brand bitset for this object
	 *
	 */
	BitSet getBrand();
	
	/**
	 * Sets bitset with available distribuiton channels
	 *
	 * @param point   Bits with available points
	 */
	void setPoint(BitSet point);
	
	/**
	 * Sets bitset with available brands
	 *
	 * @param brand   Bits with available brands
	 */
	void setBrand(BitSet brand);

}
