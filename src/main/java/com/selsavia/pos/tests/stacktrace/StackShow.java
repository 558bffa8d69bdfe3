/*
 * Prints the declaring class of the stack frame found at each rising depth using StackWalker, then
 * prints a full stack trace through a thrown-and-caught exception.
 */
package com.selsavia.pos.tests.stacktrace;

import com.selsavia.arch.exception.RecoverableException;

public class StackShow {
	public static int flag;
	private static String strings[] = {
			decode(toChars("")),
			decode(toChars("")) };

	public static void main(String args[]) {
		int i = flag;
		int k = 0;
		do {
			Class callerClass;
			// The print shows k after it has been raised, so the first pass prints 1. Passes one
			// and two both skip zero frames through max(0, depth - 1), and pass three skips one.
			final int depth = k++;
			if ((callerClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
					.walk(s -> s.skip(Math.max(0, depth - 1)).findFirst())
					.map(StackWalker.StackFrame::getDeclaringClass).orElse(null)) == null) {
				// Leaves the loop once no frame is left at that depth, but only when the flag read
				// on entry was zero.
				if (i == 0) {
					break;
				}
				RecoverableException.counter++;
			}
			System.out.println((new StringBuffer()).append(k).append(
					strings[1]).append(callerClass.getName()).toString());
		} while (i == 0);
		showByException();
	}

	private static void showByException() {
		try {
			// Thrown and caught at once, so printStackTrace shows the call chain leading into
			// showByException.
			throw new RuntimeException(strings[0]);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private static char[] toChars(String s) {
		char ca[] = s.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ 67);
		}
		return ca;
	}

	// XORs each char with a repeating five-char key
	private static String decode(char[] ca) {
		int i = 0;
		for (int j = ca.length; i < j; i++) {
			char mask[] = { 'u', ';', 'N', '(', 'C' };
			ca[i] = (char) (ca[i] ^ mask[i % mask.length]);
		}
		return new String(ca).intern();
	}
}
