/*
 * Holds one window layout setting as a name and a string value.
 */
package com.torletix.coe.vkeyboard;

public class confWin {
	public String name;
	public String value;
}
