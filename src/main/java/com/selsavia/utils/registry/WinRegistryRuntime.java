/*
 * Reads a value by running an external command and scanning its standard output. Both public
 * methods build the command from blocks entries plus location and key, start it through
 * Runtime.exec, and hand the process to getRegistryValue. That method joins all output lines and
 * keeps the text after the last separator. The two methods differ in how the command is passed
 * (one string or a three-element array) and in the separator (a tab or blocks[4]). Any exception
 * from exec or from reading makes them return null.
 */
package com.selsavia.utils.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WinRegistryRuntime {

	private final static Log LOG = LogFactory.getLog(WinRegistryRuntime.class);
	/**
	 * When set, output reading stops after the first line.
	 */
	public static boolean flowFlag;
	/**
	 * Built once at class load. Indexes 0 to 6 are used below.
	 */
	private final static String[] blocks = { 
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare("")),
		decode(prepare(""))
	};


	public static final String readRegistry(String location, String key) {
		try {
			// Run reg query, then read its output
			Process process = Runtime.getRuntime().exec(
					blocks[2] + location + blocks[3] + key + "");

			// readLine strips line breaks and lines are appended with nothing between them, so the
			// last tab-separated piece can run into the next line's text.
			String result = getRegistryValue(process, "\t");
			
			LOG.info(blocks[1] + key + blocks[0] + result);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static final String readRegistryWindows7(String location, String key) { 
		try {
		 // Runtime.exec(String) splits its command on whitespace, while the array form keeps
		 // location and key together as one argument.
		 String [] commands = new String[3];
		 commands[0] = blocks[6];
		 commands[1] = blocks[5]; 
		 commands[2] = (blocks[2] + location + blocks[3] + key + "");
		 
		// Run reg query, then read its output
		Process process = Runtime.getRuntime().exec(
				commands);

			String result = getRegistryValue(process, blocks[4]);
			
			LOG.info(blocks[1] + key + blocks[0] + result);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the whole process output and returns the part after the last
	 * occurrence of the given separator.
	 * 
	 * @return registry value, or null if the separator is not found
	 */
	private static String getRegistryValue(Process process,
			String regExpression) throws IOException {
		String result = null;
		StringBuffer sb  = new StringBuffer();

		BufferedReader output = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		String check = null;
		while ((check = output.readLine()) != null) {
			sb.append(check);
			if(flowFlag) break;
		}
		String s = sb.toString();
		if (s.indexOf(regExpression) >= 0) {
			// split treats the separator as a regex and drops trailing empty pieces. For example,
			// "k\tT\tv" gives "v", and "abc\t" gives ["abc"], so "abc" is returned.
			String[] registryValue = s.split(regExpression);
			result = registryValue[registryValue.length - 1];
		}

		return result;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x76;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
