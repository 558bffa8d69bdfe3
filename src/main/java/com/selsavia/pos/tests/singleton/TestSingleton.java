/*
 * Holds one shared TestSingleton, created eagerly when the class initializes. Its doSomething
 * records a hit with TestPerformance and builds eleven labelled strings, each ending in
 * TestPerformance.getStamp(), then discards them. The labels come from the strings table, which
 * decode fills at class load. This class and TestStaticMethod share two counters: here a nonzero
 * RecoverableException.counter raises TestPerformance.stopFlag, and there a nonzero stopFlag
 * raises the counter.
 */
package com.selsavia.pos.tests.singleton;

import com.selsavia.arch.exception.RecoverableException;

import java.io.Serializable;

public class TestSingleton implements Serializable {

	private static TestSingleton INSTANCE;
	/**
	 * Reads the static strings table, so an instance can be built only after that table is filled.
	 */
	public String message = strings[12];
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
			decode(toChars("")),
			decode(toChars("")) };

	static Class testSingletonClass;
	static {
		// Must stay after the strings initializer, because static initializers run in source
		// order; creating the instance earlier would read strings[12] from a null array and fail
		// class initialization.
		INSTANCE = new TestSingleton();
		// Prints a label and the name of a class looked up by name, caching the Class in
		// testSingletonClass so the lookup runs at most once.
		System.out.println((new StringBuffer())
				.append(decode(toChars(""))).append(
						((testSingletonClass != null) ? testSingletonClass
								: (testSingletonClass = loadClass(decode(toChars(""))))).getName()).toString());
	}

	private TestSingleton() {
	}

	public static TestSingleton getInstance() {
		return INSTANCE;
	}

	/**
	 * Takes any value, including null, which later getInstance calls then return.
	 */
	public static void setInstance(TestSingleton singleton) {
		INSTANCE = singleton;
	}

	public void doSomething() {
		int i = TestPerformance.stopFlag;
		TestPerformance.addHit();
		new String((new StringBuffer()).append(strings[2]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[10]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[0]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[6]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[8]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[7]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[4]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[9]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[1]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[5]).append(
				TestPerformance.getStamp()).toString());
		new String((new StringBuffer()).append(strings[3]).append(
				TestPerformance.getStamp()).toString());
		// stopFlag becomes the value read on entry plus one, e.g. 0 becomes 1; the field is not
		// reread after the eleven strings are built.
		if (RecoverableException.counter != 0) {
			i++;
			TestPerformance.stopFlag = i;
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		// Runs only if the collector finalizes this object, and prints strings[11] followed by the
		// runtime class name.
		System.out.println((new StringBuffer()).append(strings[11]).append(
				getClass().getName()).toString());
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String string) {
		message = string;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes NoClassDefFoundError, so during the static block it fails
			// class initialization.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] toChars(String s) {
		char ca[] = s.toCharArray();
		// Only a single-char input is XORed with 65 before decode; empty and longer inputs pass
		// through unchanged.
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ 65);
		}
		return ca;
	}

	// XORs each char with a repeating five-char key
	private static String decode(char[] ca) {
		int i = 0;
		for (int j = ca.length; i < j; i++) {
			char mask[] = { 'd', 'l', 'o', 'V', 'A' };
			// The key index wraps every five chars, so index 5 reuses the first key char; the
			// passed array is overwritten in place.
			ca[i] = (char) (ca[i] ^ mask[i % mask.length]);
		}
		// Interning makes equal decoded results share one String instance.
		return new String(ca).intern();
	}
}
