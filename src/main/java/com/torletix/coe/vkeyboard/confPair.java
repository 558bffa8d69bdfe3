/*
 * Pairs a key slot name with the key object holding its strings.
 */
package com.torletix.coe.vkeyboard;

public class confPair {
	public String name;
	public keys key;
}
