/*
 * Defines sixteen color codes, 0x00 to 0x0F, and a name table whose index matches each code, so
 * COLOR[RED] gives "RED" because RED is 4.
 */
package com.selsavia.arch.datatypes;

/**
 * This interface describes the structure of the Presentation data type
 */
public interface IPresentation {

	// Color Constants
	public static final int BLACK = 0x00;
	public static final int BLUE = 0x01;
	public static final int GREEN = 0x02;
	public static final int CYAN = 0x03;
	public static final int RED = 0x04;
	public static final int MAGENTA = 0x05;
	public static final int YELLOW = 0x06;
	public static final int WHITE = 0x07;
	public static final int GRAY = 0x08;
	public static final int LIGHTBLUE = 0x09;
	public static final int LIGHTGREEN = 0x0A;
	public static final int LIGHTCYAN = 0x0B;
	public static final int LIGHTRED = 0x0C;
	public static final int LIGHTMAGENTA = 0x0D;
	public static final int LIGHTYELLOW = 0x0E;
	public static final int LIGHTWHITE = 0x0F;

	/**
	 * The order of these names must follow the numeric values of the constants above, or a code
	 * will look up the wrong name.
	 */
	public static String COLOR[] = {

	"BLACK", "BLUE", "GREEN", "CYAN", "RED", "MAGENTA", "YELLOW", "WHITE", "GRAY", "LIGHTBLUE", "LIGHTGREEN", "LIGHTCYAN", "LIGHTRED", "LIGHTMAGENTA", "LIGHTYELLOW", "LIGHTWHITE" };

	/**
	 * Each of these six tables holds the same array object as COLOR, so a change to any element
	 * shows through all of them and through COLOR.
	 */
	public static String KVSCOLOR[] = COLOR;
	public static String DISPLAYCOLOR[] = COLOR;
	public static String BGNORMAL[] = COLOR;
	public static String BGPRESSED[] = COLOR;
	public static String FGNORMAL[] = COLOR;
	public static String FGPRESSED[] = COLOR;
}
