/*
 * Times how long it takes to create and start up to 10000 threads, each running an empty Runner.
 * It then prints a label and the elapsed milliseconds. A nonzero flag stops after the first
 * thread, and each Runner built while flag is nonzero bumps RecoverableException.counter.
 */
package com.selsavia.pos.tests.threads;

import com.selsavia.arch.exception.RecoverableException;

import java.util.Date;

public class Threads {
	public static int flag;
	private static String strings[] = {
			decode(toChars("")),
			decode(toChars("")) };

	public static void main(String args[]) {
		int i = flag;
		(new Threads()).startThreads();
		if (RecoverableException.counter != 0) {
			i++;
			flag = i;
		}
	}

	private void startThreads() {
		try {
			Date start = new Date();
			// Runner ids run from 1 to 10000. The threads are never joined, so the measured time
			// covers creation and start only.
			for (int i = 0; i < 10000; i++) {
				Thread t = new Thread(new Runner(i + 1));
				t.start();
				if (flag != 0) {
					break;
				}
			}

			Date end = new Date();
			System.out.println(strings[0]);
			// Elapsed time is the difference of two Date readings in milliseconds.
			System.out.println((new StringBuffer()).append(strings[1]).append(
					end.getTime() - start.getTime()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static char[] toChars(String s) {
		char ca[] = s.toCharArray();
		if (ca.length == 1) {
			ca[0] = (char) (ca[0] ^ 46);
		}
		return ca;
	}

	// XORs each char with a repeating five-char key
	private static String decode(char[] ca) {
		int i = 0;
		for (int j = ca.length; i < j; i++) {
			char mask[] = { '0', '=', 'p', '\r', '.' };
			ca[i] = (char) (ca[i] ^ mask[i % mask.length]);
		}
		return new String(ca).intern();
	}

	/**
	 * An inner class, so each Runner keeps a reference to the Threads instance that created it.
	 */
	class Runner implements Runnable {
		private int id;

		public Runner(int id) {
			int i = flag;
			this.id = id;
			if (i != 0) {
				RecoverableException.counter++;
			}
		}

		/**
		 * The empty body means each thread ends as soon as it starts.
		 */
		public void run() {
		}
	}

}
