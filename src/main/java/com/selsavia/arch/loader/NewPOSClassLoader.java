/*
 * Class loader that defines classes whose names start with either of two prefixes from its own
 * resources and delegates every other name to its parent. Each loaded class, whether defined here
 * or delegated, is cached by name. Loads are counted, timed and sized in static counters, which a
 * shutdown hook prints when the VM exits. Because loadClass is synchronized, the single byte
 * buffer it reads class files into serves one load at a time. getPackage defines unknown packages
 * with fixed attributes and blocks re-entry through a flag.
 */
package com.selsavia.arch.loader;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureClassLoader;
import java.util.Hashtable;

/**
 * Class loader to load NewPOS files.
 *
 */

public final class NewPOSClassLoader extends SecureClassLoader {
	
	/**
	 * Kept separately so loadClass can delegate directly to it for names outside the two prefixes.
	 */
	private final ClassLoader parent;
	
	/**
	 * Every load reuses this buffer. A class file longer than 55000 bytes overruns it, and the
	 * exception is caught in loadClass and rethrown as ClassNotFoundException.
	 */
	private final byte[] classBytes = new byte[55000];
	
	private boolean inPackageLookup = false;
	
	/**
	 * Maps class name to Class with an initial capacity of 800. Both self-defined and delegated
	 * classes are stored, so a name reaches the parent at most once.
	 */
	private final Hashtable classes = new Hashtable(800);

/**
 * These counters are static, so all instances share them and the static shutdown hook can read
 * them.
 */
static long totalLoadedBytes = 0, totalTime = 0;

static int totalLoadedClasses = 0, biggestClassSize = -1, smallestClassSize = Integer.MAX_VALUE, cacheUsage = 0;

static String biggestClassName, smallestClassName;

private static String[] strings =  new String[] { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};
	
	/**
	 * Creates the loader on top of the given parent and registers a shutdown hook
	 * printing the load statistics.
	 */
	public NewPOSClassLoader(final ClassLoader parent) {
		super(parent);
		this.parent = parent;
		// Each new instance adds its own hook, so two loaders print the shared statistics twice.
		Runtime.getRuntime().addShutdownHook(new StatisticsPrinter());
	}
	
	protected synchronized Class loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
		Class loadedClass = (Class) classes.get(name);
		if(loadedClass != null) {
			cacheUsage++;
			return loadedClass;
		} else {
			final long tic = System.currentTimeMillis();
			int classSize = 0;
			// Only names starting with either prefix are read and defined here; all others go to
			// the parent in the else branch.
			if(name.startsWith(strings[4]) || name.startsWith(strings[3])) {
				try {
					// For example, the name a.b.C becomes the resource path a/b/C followed by the
					// suffix in strings[2].
					final InputStream stream = getResourceAsStream(name.replace('.', '/') + strings[2]);
					if(stream == null) {
						throw new ClassNotFoundException(name);
					}
					// ---Read the class file into the shared buffer
					try {
						int col;
						// The file is read one byte at a time, and afterwards classSize holds the
						// number of bytes read.
						while((col = stream.read()) != -1) {
							classBytes[classSize++] = (byte) col;
						}
						stream.close();
					} catch(IOException e) {
						throw new ClassNotFoundException(name, e);
					}
					classSize = classSize(classSize);
					loadedClass = defineClass(name, classBytes, 0, classSize);
					recordLoad(name, tic, classSize);
				} catch(Throwable e) {
					if(e instanceof ClassNotFoundException) {
						throw (ClassNotFoundException) e;
					}
					if(e instanceof Error) {
						throw (Error) e;
					}
					throw new ClassNotFoundException(strings[0] + name + strings[1] + classSize, e);
				}
			} else {
				// A ClassNotFoundException from the parent propagates, and nothing is cached for
				// that name.
				loadedClass = parent.loadClass(name);
			}
			if(resolve) {
				resolveClass(loadedClass);
			}
			if(loadedClass != null) {
				classes.put(name, loadedClass);
			}
			return loadedClass;
		}
	}
	
	/**
	 * Updates the load statistics; size extremes are only tracked for class names
	 * starting with 'c'.
	 */
	private void recordLoad(final String className, final long tic, final int classSize) {
		totalLoadedBytes += classSize;
		totalLoadedClasses++;
		totalTime += System.currentTimeMillis() - tic;
		// Only names starting with 'c' update the biggest and smallest sizes; the totals count
		// every defined class.
		if(className.charAt(0) == 'c') {
			if(biggestClassSize < classSize) {
				biggestClassName = className;
				biggestClassSize = classSize;
			} else if(smallestClassSize > classSize) {
				smallestClassName = className;
				smallestClassSize = classSize;
			}
		}
	}
	
	/**
	 * Returns the number of bytes to define, unchanged.
	 */
	private int classSize(int size) {
		return size;
	}
	
	/**
	 * Returns the package, defining it if unknown; nested lookups return null.
	 */
	protected Package getPackage(final String name) {
		// A nested getPackage call made while this lookup runs returns null instead of recursing
		// into super.getPackage or definePackage again.
		if(inPackageLookup) {
			return null;
		}
		Package pack = null;
		try {
			inPackageLookup = true;
			pack = super.getPackage(name);
			if(pack == null) {
				pack = super.definePackage(name, strings[8], strings[7], strings[6], strings[5], strings[9], strings[10], null);
			}
		} finally {
			inPackageLookup = false;
		}
		return pack;
	}
	
	private static char[] decode(final java.lang.String encoded) {
		final char[] chars = encoded.toCharArray();
		// Only a one-char input gets this extra XOR; longer arrays are returned unchanged.
		if(chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 52);
		}
		return chars;
	}
	
	private static String decode(char[] chars) {
		final int bk = 5;
		int rk = chars.length;
		// Chars are XORed in place with a key chosen by index mod 5; for example, index 6 uses the
		// case 1 key.
		for(int c = 0; c < rk; c++) {
			char k = 0;
			switch(c % bk) {
				case 0:
					k = 22;
					break;
				case 1:
					k = 109;
					break;
				case 2:
					k = 31;
					break;
				case 3:
					k = 53;
					break;
				default:
					k = 52;
					break;
			}
			chars[c] = (char) (chars[c] ^ k);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Shutdown hook printing the load statistics.
	 */
	private static final class StatisticsPrinter extends Thread {
		
		private static String[] strings =  new String[] { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};
		
		public void run() {
			// If no class starting with 'c' was defined, the names print as null and the sizes as
			// -1 and Integer.MAX_VALUE.
			System.out.println(strings[3] + totalLoadedClasses + strings[4] + totalLoadedBytes + strings[6] + totalTime + strings[10]);
			System.out.println(strings[7] + cacheUsage + strings[5]);
			System.out.println(strings[1]);
			System.out.println(strings[8] + biggestClassName + strings[0] + biggestClassSize + strings[9]);
			System.out.println(strings[2] + smallestClassName + strings[0] + smallestClassSize + strings[9]);
		}
		
		private static char[] decode(final java.lang.String encoded) {
			final char[] chars = encoded.toCharArray();
			if(chars.length == 1) {
				chars[0] = (char) (chars[0] ^ 24);
			}
			return chars;
		}
		
		private static String decode(char[] chars) {
			final int bk = 5;
			int rk = chars.length;
			for(int c = 0; c < rk; c++) {
				char k = 0;
				switch(c % bk) {
					case 0:
						k = 39;
						break;
					case 1:
						k = 102;
						break;
					case 2:
						k = 42;
						break;
					case 3:
						k = 99;
						break;
					default:
						k = 24;
						break;
				}
				chars[c] = (char) (chars[c] ^ k);
			}
			return new String(chars).intern();
		}
	}
}
