/*
 * Declares route coordinates as integer codes 0 to 0x0C, with ROUTE giving each code's name at the
 * same index, and lets a route be read or replaced as a BitSet.
 */
package com.selsavia.arch.datatypes;

import java.util.BitSet;

/**
 * This interface describes the structure of the Route data type
 */
public interface IRoute {

	// Route Coordinates Constants
	public static final int DTWT = 0x00;
	public static final int FC = 0x01;
	public static final int GRILL = 0x02;
	public static final int GLOSTORE = 0x03;
	public static final int NETWORKPRINT = 0x04;
	public static final int OTHER = 0x05;

	// Extra Route coordinates
	public static final int MFY = 0x06;
	public static final int UNIVERSNUMBER = 0x07;
	public static final int BUMPEDONTOTAL = 0x08;
	public static final int HUBREPLICAS = 0x09;
	public static final int CLASSTOTALS = 0x0A;
	public static final int PRODCLASS = 0x0B;

	/**
	 * MASK is 12, one past the last coordinate PRODCLASS, and is named last in ROUTE.
	 */
	public static final int MASK = 0x0C;

	public static String ROUTE[] = { "DTWT", "FC", "GRILL", "GLOSTORE", "NETWORKPRINT", "OTHER", "MFY", "UNIVERSNUMBER", "BUMPEDONTOTAL", "HUBREPLICAS",
			"CLASSTOTALS", "PRODCLASS", "MASK" };

	public BitSet getRoute();
	
	public void setRoute(BitSet route);
}
