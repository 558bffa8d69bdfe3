package com.selsavia.arch.loader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities class for restarter thread.
 * 
 */
public final class Restarter {
	
	/** Please use this singleton to log all events. */
	private static final Log LOG;
	
	private static String[] strings =  new String[] { decode(decode("")), decode(decode(""))};
	
	/**
	 * Restart NewPOS with default restart code 91.
	 */
	public static void restartNewPOS() {
		restartNewPOS(91);
	}
	
	/**
	 * Restart NewPOS with a restart code.
	 */
	public static void restartNewPOS(final int restartCode) {
		// ---Create a thread to restart the VM
		Thread t = new Thread(new RestaterRunner(restartCode), strings[1]);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		// ---Create a timeout thread to kill the VM no matter what
		t = new Thread(new RestarterTimeout(), strings[0]);
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	private static char[] decode(final java.lang.String encoded) {
		final char[] chars = encoded.toCharArray();
		if(chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 91);
		}
		return chars;
	}
	
	private static String decode(final char[] chars) {
		final int bk = 5;
		int rk = chars.length;
		for(int c = 0; c < rk; c++) {
			char k = 0;
			switch(c % bk) {
				case 0:
					k = 49;
					break;
				case 1:
					k = 126;
					break;
				case 2:
					k = 103;
					break;
				case 3:
					k = 104;
					break;
				default:
					k = 91;
					break;
			}
			chars[c] = (char) (chars[c] ^ k);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Thread class runner to restart POS.
	 */
	private static final class RestaterRunner implements Runnable {
		
		private int restartCode;
		
		/**
		 * Constructor.
		 */
		private RestaterRunner(final int restartCode) {
			this.restartCode = restartCode;
		}
		
		/**
		 * Restarts the loader with the restart code.
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			Loader.reStart(restartCode);
		}
	}
	
	/**
	 * Thread class runner to timeout in case the restart doesn't occur fast enough!
	 */
	private static final class RestarterTimeout implements Runnable {
		
		private static String[] strings =  new String[] { decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))};

private static final char[] decode(final java.lang.String encoded) {
	final char[] chars = encoded.toCharArray();
	if(chars.length == 1) {
		chars[0] = (char) (chars[0] ^ 58);
	}
	return chars;
}

private static final java.lang.String decode(final char[] chars) {
	final int bk = 5;
	int rk = chars.length;
	for(int c = 0; c < rk; c++) {
		char k = 0;
		switch(c % bk) {
			case 0:
				k = 100;
				break;
			case 1:
				k = 112;
				break;
			case 2:
				k = 38;
				break;
			case 3:
				k = 30;
				break;
			default:
				k = 58;
				break;
		}
		chars[c] = (char) (chars[c] ^ k);
	}
	return new String(chars).intern();
}
		/**
		 * Wait for 30 seconds before killing the VM.
		 */
		private static final long MILLISECOND_WAIT_TIMEOUT = 30000L;
		
		/**
		 * Waits, logs the running threads and then exits the VM.
		 * 
		 */
		public void run() {
			try {
				Thread.sleep(MILLISECOND_WAIT_TIMEOUT);
				// --- Print out the threads
				LOG.fatal(strings[3]);
				Thread threads[] = new Thread[Thread.activeCount()];
				Thread.enumerate(threads);
				LOG.fatal(strings[4]);
				for(int c = 0; c < threads.length; c++) {
					if(threads[c] != null)
						LOG.fatal(strings[0] + threads[c].getName() + strings[2] + threads[c].isAlive());
				}
				// ---And then kill the JVM
				LOG.fatal(strings[1]);
				System.exit(91);
			} catch(InterruptedException e) {
				// ---Ignore
			}
		}
	}
	
	static Class restarterClass;

	static {
		LOG = LogFactory.getLog(restarterClass == null ? (restarterClass = classForName(decode(decode("")))) : restarterClass);
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
