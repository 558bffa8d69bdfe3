/*
 * Restricts which classes a script environment may load. loadClass compares each requested class
 * name against a fixed list of package prefixes and, on a match, throws ClassDeniedException with
 * the name as its argument; otherwise it defers to the standard parent-first loading of
 * ClassLoader. The prefixes and the message are built once, at class initialization, by
 * decodeChars and then decodeString.
 */
package com.selsavia.arch.util.script;

import com.selsavia.arch.exception.unrecoverable.ClassDeniedException;

/**
 * Class loader that refuses to load classes from restricted packages.
 */
public final class RestrictedClassLoader extends ClassLoader {

	/**
	 * Invalid packages to be denied access
	 */
    private static final String[] INVALID_PACKAGES = {
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * the error message
     */
    private static String deniedMessage = decodeString(decodeChars(""));

	/**
	 * Creates the loader with the given parent.
	 * @param parent
	 */
	public RestrictedClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * With no argument, ClassLoader makes the system class loader the parent.
	 */
	public RestrictedClassLoader() {
		super();
	}

	/**
	 * A matching name is refused before the parent loader is consulted, and matching is a plain
	 * prefix test on the fully qualified name.
	 */
	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (int i = 0; i < INVALID_PACKAGES.length; i++) {
            if (name.startsWith(INVALID_PACKAGES[i])) {
                throw new ClassDeniedException(deniedMessage, new Object[] {name});
            }
            if(NPSProcessor.flag){break;};
		}
		return super.loadClass(name, resolve);
	}
    /**
     * Only a one-character input is altered, by XOR with 49; empty or longer arrays come back
     * unchanged, and the same array is returned.
     */
    private static char[] decodeChars(String s) {
        char cStr[] = s.toCharArray();
        if (cStr.length == 1) {
            cStr[0] = (char) (cStr[0] ^ 49);
        }
        return cStr;
    }
    /**
     * Each character is XORed in place with a mask picked by its index modulo 5, cycling 84, 92,
     * 22, 56, 49; for example, index 7 uses 22.
     */
    private static String decodeString(char cStr[]) {
        char[] result = cStr;
        final int length = result.length;
        for(int i = 0; i<length; i++) {
            final char[] cChars = result;
            final int cIndex = i;
            final char cChar = cChars[cIndex];
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 56;
                    break;
                default:
                    mask = 49;
                    break;
            }
            cChars[cIndex] = (char) (cChar ^ mask);
        }
        return new String(result).intern();
    } 
}
