/*
 * Provides a static counterpart to TestSingleton.doSomething: it records a TestPerformance hit and
 * builds and discards eleven labelled stamp strings. Labels come from a table that decode fills at
 * class load. When the TestPerformance.stopFlag value read on entry is nonzero, it increments
 * RecoverableException.counter, the counter that TestSingleton checks.
 */
package com.selsavia.pos.tests.singleton;

import com.selsavia.arch.exception.RecoverableException;

public class TestStaticMethod {
	/**
	 * Indexes 1 to 11 prefix the stamps in doSomething, and index 0 prefixes the finalize message.
	 */
	private static String strings[] = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	static Class testStaticMethodClass;
	static {
		// Prints a label and a class name, caching the loaded Class in testStaticMethodClass.
		System.out.println((new StringBuffer())
				.append(decode(toChars(""))).append(
						((testStaticMethodClass != null) ? testStaticMethodClass
								: (testStaticMethodClass = loadClass(decode(toChars(""))))).getName()).toString());
	}

	/**
	 * Private, so the class is used through its static members.
	 */
	private TestStaticMethod() {
	}

	public static void doSomething() {
		int i = TestPerformance.stopFlag;
		TestPerformance.addHit();
		new String((new StringBuffer()).append(strings[2]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[9]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[10]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[7]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[3]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[4]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[8]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[1]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[5]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[6]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[11]).append(
				TestPerformance.getStamp()).toString());
		// Tests the stopFlag value read on entry, not a fresh read, and adds one to
		// RecoverableException.counter if it was nonzero.
		if (i != 0) {
			RecoverableException.counter++;
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		// Runs only if an instance is finalized; prints strings[0] and the runtime class name.
		System.out.println((new StringBuffer()).append(strings[0]).append(
				getClass().getName()).toString());
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Wraps the checked lookup failure in an unchecked error, so the static block needs no
			// try.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String s) {
		char ca[] = s.toCharArray();
		if (ca.length == 1) {
			// A single-char input is XORed with 69; this key differs from TestSingleton's.
			ca[0] = (char) (ca[0] ^ 69);
		}
		return ca;
	}

	// XORs each char with a repeating five-char key
	private static String decode(char[] ca) {
		int i = 0;
		for (int j = ca.length; i < j; i++) {
			char mask[] = { '7', '\002', 'X', '$', 'E' };
			// Index 7 uses the third key char, because 7 % 5 is 2.
			ca[i] = (char) (ca[i] ^ mask[i % mask.length]);
		}
		return new String(ca).intern();
	}
}
